/*
 * Resolves paths relative to the external storage root, read once in the constructor with a
 * trailing slash appended. It creates files and directories under that root and checks whether
 * files exist.
 */
package com.utils.downimg;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class FileUtils {
	private String sdPath;
	
	public FileUtils()
	{
		sdPath=Environment.getExternalStorageDirectory()+"/";
	}
	/**
	 * 将传入的相对路径转换为sd根目录下的file，并createNewFile
	 * @param fullPath  真正需要的文件
	 */
	public File creatFile(String fullPath)//这个是带路径的file
	{
		File file=new File(sdPath+fullPath);
		
			try {
				// Does nothing if the file already exists; an IOException is only printed, and the
				// File is still returned.
				file.createNewFile();
			} catch (IOException e) {
				System.out.println("创建文件失败");
				e.printStackTrace();
			}
		return file;
	}
	/**
	 * 创建目录，指定目录名
	 */
	public File createDir(String dirName)
	{
		File dir=new File(sdPath+dirName);
		// mkdir creates only the last path level, so its parent directories must already exist.
		dir.mkdir();
		return null;
	}
	/**
	 * 判断文件是否存在
	 */
	public Boolean existFile(String fileName)//这个是带路径的file
	{
		File f=new File(sdPath+fileName);
		return f.exists();
		
	}
	
	public String getPath()//获取sd根目录路径
	{
		return sdPath;
	}	
}
