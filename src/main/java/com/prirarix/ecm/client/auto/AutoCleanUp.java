/*
 * Deletes files in SystemConfig.objectPath whose extension is in the comma-separated extnames
 * list, with "*" matching every name, and logs how many matched. run lists the directory through
 * ImageFilenameFilter, which splits extnames when run builds it, so setExtnames must be called
 * before run.
 */
package com.prirarix.ecm.client.auto;

import com.prirarix.ecm.client.cfg.SystemConfig;
import com.prirarix.ecm.client.utl.ClientProxyLogger;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.List;

/**
 *定时删除产生的image路径下图片文件。
 *配置路径在SystemConfig.objectPath。
 */
public class AutoCleanUp implements Runnable {

	/**定时删除的文件扩展名*/
    private String extnames;
	
	public void run() {
		// 还原下载的文件路径
		String imagePath = SystemConfig.objectPath;
		File dir = new File(imagePath);
		
		// 执行图片文件过滤
		FilenameFilter filter = new ImageFilenameFilter();
		File[] images = dir.listFiles(filter);
		// 目录不存在或无法读取
		if (images == null) {
			return;
		}
		// 循环删除
		for (File image : images) {
			image.delete();
		}
		
		// 记入日志
		ClientProxyLogger.getLogger().info(
				dir.getPath() + "下" + images.length + "个文件被删除！");
	}

	/**
	 *屏蔽不是指定扩展名的文件。
	 */
	class ImageFilenameFilter implements FilenameFilter {
		
		/**
		 * 图片文件扩展名数组
		 */
		String[] imgExt;

		ImageFilenameFilter() {
			imgExt = extnames.split(",");
		}

		/**
		 * The extension is the lowercased text after the last dot, so "Scan.JPG" gives "jpg", and
		 * a name with no dot is compared whole. List entries are compared exactly as written.
		 */
		public boolean accept(File dir, String name) {
			// 获取图片扩展名列表
			List<String> imgExts = Arrays.asList(imgExt);
 
			// 判断是否有*号
			if(imgExts.contains("*")){
				return true;
			}
			
			// 统一转为小写
			name = name.toLowerCase();

			// 获取文件的扩展名
			String ext = name.substring(name.lastIndexOf('.') + 1);

			// 是否是图片文件判断
			if (imgExts.contains(ext))
				return true;
			else
				return false;
		}
	}

	public String getExtnames() {
		return extnames;
	}

	public void setExtnames(String extnames) {
		this.extnames = extnames;
	}
}
