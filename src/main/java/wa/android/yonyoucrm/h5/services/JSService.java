/*
 * Base class for the H5 services. It holds each service's name, type, webview and result handler.
 * `startService` drops a null payload and otherwise passes it to the subclass's `onPreProcess`.
 * The subclass reports back through `onFinish`, which posts a flag and result to the handler.
 * Helpers route `startActivityForResult` and result registration to the host Html5Activity, or
 * else to the first Html5Fragment or AchievementFragment in its support fragment list.
 */
package wa.android.yonyoucrm.h5.services;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;

import io.dcloud.common.DHInterface.IWebview;

import java.util.List;

import wa.android.common.activity.BaseActivity;
import wa.android.yonyoucrm.fragment.AchievementFragment;
import wa.android.yonyoucrm.h5.activity.Html5Activity;
import wa.android.yonyoucrm.h5.fragment.Html5Fragment;

/**
 * H5插件服务特性定义
 *
 */
public abstract class JSService<T> implements IJSService<T>, OnActivityResultForJS {

	/**
	 * 服务特性：唯一标识
	 */
	protected String name;
	
	/**
	 * 服务特性：服务类型，业务取数、上下文、设备功能、扩展调用
	 */
	protected String type;
	
	/**
	 * 对应JSCallback中的Webview对象
	 */
	protected IWebview pWebview;
	
	/**
	 * 对应JSCallback中的Handler对象
	 */
	protected Handler handler;
	
	//服务结果状态值
	/**
	 * 服务成功
	 */
	public static final int FLAG_SERVICE_OK = 1;
	
	/**
	 * 服务异常
	 */
	public static final int FLAG_SERVICE_FAILED = 2;

	/**
	 * 业务取数成功
	 */
	public static final int FLAG_BUSINESS_OK = 3;
	
	/**
	 * 业务取数失败
	 */
	public static final int FLAG_BUSINESS_FAILED = 4;

	/**
	 * 上下文服务成功
	 */
	public static final int FLAG_CONTEXT_OK = 5;
	
	/**
	 * 上下文服务失败
	 */
	public static final int FLAG_CONTEXT_FAILED = 6;
	
	/**
	 * 设备功能成功
	 */
	public static final int FLAG_DEVICE_OK = 7;
	
	/**
	 * 设备功能失败
	 */
	public static final int FLAG_DEVICE_FAILED = 8;
	
	/**
	 * 扩展业务成功
	 */
	public static final int FLAG_EXTEND_OK = 9;
	
	/**
	 * 扩展业务失败
	 */
	public static final int FLAG_EXTEND_FAILED = 16;
	
	/**
     * 构造方法
     * 
     * @param name 服务唯一标识
     * @param type 服务类型
     * @param pWebview 对应前端Webview
     * @param handler 对应JSCallback中的Handler对象
     */
	public JSService(String name, String type, IWebview pWebview, Handler handler) {
		this.name = name;
		this.type = type;
		this.pWebview = pWebview;
		this.handler = handler;
	}
	
	public void setWebview(IWebview pWebview) {
		this.pWebview = pWebview;
	}
	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	@Override
	public void startService(T services) {
		// A null payload is dropped without posting anything, so the caller's handler never hears
		// back.
		if (services != null)
			onPreProcess(services);
	}

	/**
	 * 进行参数的预处理
	 * 
	 * @param services H5提交的参数
	 */
	public abstract void onPreProcess(T services); 

	/**
	 * 结束服务
	 * 
	 * @param Flag 结束的状态标签
	 * @param result 结束的内容对象
	 */
	public final void onFinish(int Flag, Object result) {
		// With no handler the result is dropped. Otherwise it is queued to the handler's looper,
		// and its flag must match a case there to reach the page.
		if (handler != null)
			handler.obtainMessage(Flag, result).sendToTarget();
	}

	/**
	 * 注册onAcitivityResult回调
	 * 
	 * @param requestCode  标实回调给哪个Activity哪个功能
	 * @param onActivityResultForJS 对应的Activity回调
	 */
	protected void rigisterServiceForActivityResult(int requestCode, OnActivityResultForJS onActivityResultForJS) {
		//有三种情况：activity, fragment 和hybrid->webview->webviewimpl->activity
		if(!(pWebview.getContext() instanceof Html5Activity)){
			// A context that is neither Html5Activity nor BaseActivity makes this cast throw. The
			// first matching fragment in list order receives the registration; if none matches,
			// nothing is registered.
			List<Fragment> fragments = ((BaseActivity) pWebview.getContext()).getSupportFragmentManager().getFragments();
			for(Fragment fragment : fragments){
				if(fragment instanceof Html5Fragment){
					((Html5Fragment)fragment).rigisterActivityResult(requestCode, onActivityResultForJS);
					break;
				}else if(fragment instanceof AchievementFragment){
					((AchievementFragment)fragment).rigisterActivityResult(requestCode, onActivityResultForJS);
					break;
				}
			}
		}else{
			((Html5Activity)this.pWebview.getContext()).rigisterActivityResult(requestCode, onActivityResultForJS);
		}
	}
	
	/**
	 * 启动Activity并等待返回结果
	 * 
	 */
	protected void startActivityResult(Intent it, int requestCode) {
		//有三种情况：activity, fragment 和
		//hybrid->webview->webviewimpl->activity
		if(!(pWebview.getContext() instanceof Html5Activity)){
			List<Fragment> fragments = ((BaseActivity) pWebview.getContext()).getSupportFragmentManager().getFragments();
			for(Fragment fragment : fragments){
				if(fragment instanceof Html5Fragment){
					// This uses the same scan order as registration, so the fragment that starts
					// the activity is the one holding the registered callback.
					fragment.startActivityForResult(it, requestCode);
					break;
				}else if(fragment instanceof AchievementFragment){
					fragment.startActivityForResult(it, requestCode);
					break;
				}
			}
		}else{
			((Html5Activity)this.pWebview.getContext()).startActivityForResult(it, requestCode);
		}
	}
	
	@Override
	public void onActivityResult(Intent data) {
		// The default `handleActivityResult` throws, so a service that registers for results must
		// override it.
		handleActivityResult(data);
	}
	
	public void handleActivityResult(Intent data) {
		throw new UnsupportedOperationException();
	} 
}
