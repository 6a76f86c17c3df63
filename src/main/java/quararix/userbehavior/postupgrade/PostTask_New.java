/*
 * Post-upgrade task that only supplies a fixed version string and creation timestamp to
 * BasePostTask.
 */
package quararix.userbehavior.postupgrade;

import quararix.composite.postupgrade.BasePostTask;

public class PostTask_New extends BasePostTask {
	//任务版本
	@Override
	public String getNewVersion() {
		return "0.0.1";
	}
	//任务创建时间
	@Override
	public String getDate() {
		return "2021-03-04 20:00:00";
	}
}
