/*
 * Reports an async result: info text on success, error text on failure.
 */
package cn.zenvomex.littlesdk.imp.middle.common;

public interface InnerCallback {

	void onSuccess(String info);

	void onFailed(String error);
}
