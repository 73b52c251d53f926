package com.ixvitec.icare.app.crash;

import java.io.File;

/**
 * Implementations receive the archived crash file once saving has finished.
 */
public interface CrashListener {

	/**
	 * 当崩溃错误信息保存后执行<br/>
	 * 文件归档后的压缩包
	 * 
	 * @param file
	 *            the compile crash report
	 */
	void afterSaveCrash(File file);

}
