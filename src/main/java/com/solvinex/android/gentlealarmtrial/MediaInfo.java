/*
 * Describes a track as handed to mediaChanged listeners: a file path, description lines, an
 * optional image and a SoundType.
 */
package com.solvinex.android.gentlealarmtrial;

import android.content.Context;
import android.graphics.Bitmap;

public class MediaInfo
{
	String filePath;
	String[] description;
	Bitmap image;
    Media.SoundType soundType;
	
	/**
	 * A bare path makes a FOLDER entry whose only description is the path itself.
	 */
	public MediaInfo(String pFilePath)
	{
		filePath=pFilePath;
		description=new String[1];
		description[0]=pFilePath;
		soundType=Media.SoundType.FOLDER;
	}
	
	/**
	 * Looks up the path and label by sound id.
	 */
	public MediaInfo(Context context,int id)
	{
		filePath = MediaSupport.getSoundFilePath(context, id);
		description = new String[1];
		description[0] = MediaSupport.getSoundLabel(context, id, Media.SoundType.MUSIC,null,null,":\n",false);
		soundType=Media.SoundType.MUSIC;
	}

	/**
	 * filePath stays null here.
	 */
	public MediaInfo(Media.SoundType pType,String[] pDescription,Bitmap pImage)
	{
		description=pDescription;
		image=pImage;
		soundType=pType;
	}
}
