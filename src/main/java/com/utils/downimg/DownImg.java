package com.utils.downimg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownImg {
	HttpURLConnection httpconn = null;

	/**
	 * Downloads url into filearr_path under external storage, named after the text after the last
	 * "/", and returns the full local path, or null on any exception.
	 */
	public String DownLoadFile(String url, String filearr_path) {
		
		String filePath = null;
		
		try {
			// 保存路径相对于sd根目录
			String fileName = url.substring(url.lastIndexOf("/") + 1);

			FileUtils fileUtil = new FileUtils();
			filePath = fileUtil.getPath() + filearr_path + "/" + fileName;
			System.out.println(url + "   " + filePath);

			// An existing file is reused without downloading; a failed download deletes its file.
			if (!fileUtil.existFile(filearr_path + "/" + fileName)) {
				URL myUrl = new URL(url);

				HttpURLConnection urlConn = (HttpURLConnection) myUrl.openConnection(); // 通过url链接来“下载”文件
				InputStream input = urlConn.getInputStream();
				// mkdir creates only the last level, so parent folders of filearr_path must
				// already exist.
				fileUtil.createDir(filearr_path); // 生成目录

				File resultFile = fileUtil.creatFile(filearr_path + "/"
						+ fileName);
				System.out.println("ddddd---" + resultFile);
				OutputStream output = new FileOutputStream(resultFile);
				// Copies in 4 KB chunks until read returns -1 at end of stream.
				byte[] buffer = new byte[4 * 1024];
				while (true) {
					int iByteSize = input.read(buffer);
					if (iByteSize == -1) {
						break;
					}
					output.write(buffer, 0, iByteSize);
				}
				output.flush();
				output.close();
				input.close();
			} else {
				System.out.println("已存在此图片，无需下载");
			}

		} catch (Exception e) { 
			// A download cut short leaves no partial file to be taken as complete next time.
			if (filePath != null) {
				new File(filePath).delete();
			}
			filePath = null; 

		}
		return filePath;
	}

	
}
