/*
 * Handles one broadcast action by copying the app's private data directory tree to a folder on
 * external storage. onReceive builds both paths and hands them to copy_dirs. copy_dirs walks the
 * source recursively, creating each subdirectory at the destination and passing each plain file to
 * copy_file. Failures are logged, and each level catches its own, so an error stops only the walk
 * of the current directory.
 */
package com.britedor.nxerfmc.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class CUtilReceiver extends BroadcastReceiver
{
	private static final String 	COPY_DB = "com.britedor.fmc.copy_db";


	@Override
	public void onReceive(final Context context, Intent intent)
	{
		// Any action other than COPY_DB is ignored.
		if(intent.getAction().equals(COPY_DB))
		{
			StringBuilder oBuilder = new StringBuilder();
			// The source path is /data/data/ followed by the package name, the app's private data
			// directory.
			oBuilder.append("/data/data/");
			oBuilder.append(context.getPackageName());
			String strLogPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/nablefmc";	
			copy_dirs(oBuilder.toString(), "" + strLogPath);			
		}
	}  
	
	public static void copy_dirs(String srcPath, String desPath)
    {
		if(srcPath == null || desPath == null)
		{
			return;
		}

		try
		{
            String[] strArrayFilesList = new File(srcPath).list();
            // A path that is not a readable directory gives null, and an empty one gives no
            // entries; either case ends this level of the walk.
            if(strArrayFilesList == null || strArrayFilesList.length < 1)
            {
                return;
            }
			for(String sFileName : strArrayFilesList)
			{
				// Entries named lib are skipped at every level of the tree, not only the top.
				if(sFileName.equals("lib") == true)
				{
					continue;
				}

				StringBuilder sbFullSrcPath = new StringBuilder();
				sbFullSrcPath.append(srcPath);
				sbFullSrcPath.append('/');
				sbFullSrcPath.append(sFileName);

				StringBuilder sbFullDesPath = new StringBuilder();
				sbFullDesPath.append(desPath);
				sbFullDesPath.append('/');
				sbFullDesPath.append(sFileName);
				File f1 = new File(sbFullSrcPath.toString());
				File f2 = new File(sbFullDesPath.toString());
				
				if(f1.isDirectory() == true)
				{
					// The destination directory is created before recursing, so copy_file can open
					// files inside it.
					f2.mkdirs();
					copy_dirs(sbFullSrcPath.toString(), sbFullDesPath.toString());
				}
				else
				{
					copy_file(sbFullSrcPath.toString(), sbFullDesPath.toString());
				}
			}
		}
		catch (Exception e)
		{
			NLog.d(" ----- copy_dirs : e = " + e.toString());
		}
    }

	public static boolean copy_file(String src, String des)
    {
		try
		{
			FileInputStream oSFIStream = new FileInputStream(src);
			FileOutputStream oSFOStream = new FileOutputStream(des);
			FileChannel iSrc = oSFIStream.getChannel();
			FileChannel iDest = oSFOStream.getChannel();
			long nSOSize = iSrc.size();
			// transferTo may move fewer bytes than asked in a single call; a short count makes the
			// size check below return false, with no retry.
			long nDOSize = iSrc.transferTo(0, nSOSize, iDest);
			iSrc.close();
			iDest.close();
			oSFIStream.close();
			oSFOStream.close();
			if(nSOSize == nDOSize)
			{
				return true;
			}
		}
		catch(Exception e)
		{
			NLog.d(" ----- copy_file : e = " + e.toString());
		}
		return false;
    }
}
