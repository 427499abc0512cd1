/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package com.lanvanix.horror_audio_book;

public final class Manifest
{
	public static final class permission
	{
		public static final String C2D_MESSAGE = "com.lanvanix.horror_audio_book.permission.C2D_MESSAGE";
	}
}
