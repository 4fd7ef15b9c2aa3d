/*
 * Performs the pre-login handshake. preLogin clears the XMPP address, asks the app's network
 * controller to call the prelogin servlet with this object as listener, and starts a
 * dispatch-service cache request. When a response arrives, onRequested reads its headers. With an
 * empty enterpriseid it stores the cache version, notrelogin, contact and monitoring ids in
 * preferences and reports a mapped server version; otherwise it reports null. In both cases it
 * sets the picture-replace flag, decodes xmppip and xmppport into static fields, and passes any
 * response JSON to the dispatch service.
 */
package wa.android.common.network.prelogin;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

import wa.android.common.App;
import wa.android.common.network.Network;
import wa.android.common.network.NetworkEncodeUtil;
import wa.android.common.network.RequestListener;
import wa.android.common.network.WARequestVO;
import wa.android.common.network.localrequest.Constants;
import wa.android.common.utils.PreferencesUtil;

public class PreLoginManager implements RequestListener {

	public static String SERVER_SERVLET_PRELOGIN = "/servlet/wapreloginservlet";

	private Context context = null;
	private String apphv;
	private String applv;
	private String appid;	
	private String enterpriseid = null;
	private PreLoginResultListener resultListener = null;
	/**
	 * Static, so other code can read the address; reset on each preLogin and filled only from
	 * non-empty headers.
	 */
	public static String xmppip = "";
	public static String xmppport = "";
	
	public static boolean hasPicReplaceService = false;

	/**
	 * 构造方法
	 * 
	 * @param apphv
	 *            应用主版本号
	 * @param appid
	 *            应用编码
	 * @param applv
	 *            应用子版本号
	 * @param enterpriseid
	 *            服务器端授权信息
	 */
	public PreLoginManager(Context context, String apphv, String appid,
			String applv, String enterpriseid) {
		this.context = context;
		this.apphv = apphv;
		this.applv = applv;
		this.appid = appid;
		this.enterpriseid = enterpriseid;
	}

	/**
	 * 开始预登陆
	 * 
	 * @param rootUrl
	 *            服务器地址
	 */
	public void preLogin(String rootUrl) {
		Log.i(getClass().getName(), "预登录：开始预登录");
		// Cleared so that an address from an earlier response does not outlive a new response that
		// lacks these headers.
		xmppip = "";
		xmppport = "";
		((App) context.getApplicationContext()).getNetworkController()
				.preLoginRequest(rootUrl + SERVER_SERVLET_PRELOGIN, this);
		
		// Issued right after the prelogin request is handed off, without waiting for onRequested.
		NetWorkDispatchService.getInstance().cacheData(context, false); // 去服务器端请求分发的服务器
		

	}

	public void setResultListener(PreLoginResultListener resultListener) {
		this.resultListener = resultListener;
	}

	@Override
	public void onRequested(WARequestVO request) {

		String versionStr = null;
		String caches = "";  
		
		String notrelogin = "0";

		// Only the empty string takes this branch; a null enterpriseid goes to the else branch.
		if ("".equals(enterpriseid)) {
			// Reset to "-1" first, so the cache version stays "-1" unless a cachedata header is
			// read before the loop breaks.
			PreferencesUtil.writePreference(context,
					Constants.CacheDataVersion, "-1");
			for (Header header : request.getHeaderlist()) {
				String name = header.getName();
				String value = header.getValue();

				// Mapping: "2" or "2.0" gives "2.0", "0.7" gives "0.7", and anything else,
				// including "" and "1.0", gives "1.0"; versionStr stays null only when no
				// appversion header is present.
				if (name.trim().equalsIgnoreCase("appversion")) {
					if (value.equals("2.0") || value.equals("2")) {
						versionStr = "2.0";
					} else if(value.equals("1.0")){
						versionStr = "1.0";
					} else if(value.equals("0.7")){
						versionStr = "0.7";
					} else if(value.equals("")){
						versionStr = "1.0" ;
					} else {//兼容服务器端
						versionStr = "1.0";
					}
					// Ends the scan, so cachedata or notrelogin headers listed after appversion
					// are not stored.
					break;
				}

				else if (name.trim().equalsIgnoreCase("cachedata")) {
					caches = value.trim();

					PreferencesUtil.writePreference(context,
							Constants.CacheDataVersion, caches);
				} else if(name.trim().equalsIgnoreCase("notrelogin")){
					notrelogin = value.trim();
					
					PreferencesUtil.writePreference(context,
							"notrelogin", notrelogin);
				
				}

				Log.i("prelogin", name + " : " + value);
			}

			for (Header header : request.getHeaderlist()) {
				String name = header.getName();
				String value = header.getValue();
				// Unlike the other loops, the name is not trimmed; each header before "contact"
				// writes "", a found contact writes its value, and an empty list writes nothing.
				if (name.equalsIgnoreCase("contact")) {
					PreferencesUtil.writePreference(context,
							Constants.IsMAContact, value);
					break;
				} else {
					PreferencesUtil.writePreference(context,
							Constants.IsMAContact, "");
				}
			}

			// There is no break here, so if a name repeats, the last value wins.
			for (Header header : request.getHeaderlist()) {
				String name = header.getName();
				String value = header.getValue();

				if (name.trim().equalsIgnoreCase("cappid")) {
					PreferencesUtil.writePreference(context,
							"cappid", value.trim());
				} else if (name.trim().equalsIgnoreCase("curl")) {
					PreferencesUtil.writePreference(context,
							"curl", value.trim());
				} else if (name.trim().equalsIgnoreCase("pt")) {
					PreferencesUtil.writePreference(context,
							"pt", value.trim());
				} else if (name.trim().equalsIgnoreCase("srid")) {
					PreferencesUtil.writePreference(context,
							"srid", value.trim());
				} else if (name.trim().equalsIgnoreCase("tid")) {
					PreferencesUtil.writePreference(context,
							"tid", value.trim());
				}
			}
			
			hasPicReplaceService = processPictureReplaceService(request.getHeaderlist());
			// A missing appversion is stored as "".
			PreLoginSavedDataObject.getInstance(context).setWASVersion(context,
					versionStr == null ? "" : versionStr);

			// resultListener is dereferenced without a check, so it must be set first; this
			// callback also runs before xmppip and xmppport are parsed from this response.
			resultListener.onPreLoginOK(versionStr);
		}else {
			hasPicReplaceService = processPictureReplaceService(request.getHeaderlist());
			// Nothing is written to preferences on this branch; the listener still gets null.
			resultListener.onPreLoginOK(null);
		}

		
		processXMPPConnection(request, request.getHeaderlist());
		
		if(request.getResponseJson() != null){
			NetWorkDispatchService.getInstance().processDispatchResults(request.getResponseJson(), context);
		}


	}

	private boolean processPictureReplaceService(Header[] headerlist) {
		boolean hasresult = false;
		// Only the first picreplace header counts, and only exactly "Y" gives true; with no such
		// header the result is false.
		for(Header h: headerlist) {
			String name = h.getName();
			if ("picreplace".equalsIgnoreCase(name)) {
				String value = h.getValue();
				if("Y".equals(value)){
					hasresult = true;
				}else{
					hasresult = false;
				}
				break;
			}
			
		}
		return hasresult;
	}

	@Override
	public void onRequestFailed(int errCode) {
		// resultListener is dereferenced here too, so it must be set before a failure arrives.
		resultListener.onPreLoginFailed(errCode);
	}

	/**
	 * 服務器向客戶端返回數據的解析和处理
	 * 
	 * @param request
	 *            本次連接的请求
	 * @param allheaders
	 *            预登陆服务器返回的头信息
	 */
	protected void processXMPPConnection(WARequestVO request,
			Header[] allheaders) {

		Network mNetwork = Network.getInstance(context);

		for (Header header : allheaders) {
			// The name match is exact and case-sensitive, unlike the header checks above, and an
			// empty value leaves the field at "".
			if (header.getName().equals("xmppip")&&header.getValue().length()>0) {
				byte[] xmppipByte = Base64
						.decode(header.getValue(), Base64.DEFAULT);
				// The header value is Base64-decoded, then decoded with the Network's encryption,
				// compression and order settings, then read as UTF-8.
				byte[] xmppipByteD = NetworkEncodeUtil.decode(xmppipByte,
						mNetwork.isEncrypt(), mNetwork.getEncryptiontype(),
						mNetwork.isCompress(), mNetwork.getDpOrder());
				Log.d("note", "has xmppip");
				try {
					xmppip = new String(xmppipByteD, "utf-8");
				} catch (UnsupportedEncodingException e) {
					// On failure the field keeps its earlier value.
					Log.d(this.getClass().getSimpleName(), "解析xmppip错误" + e.getMessage());
					e.printStackTrace();
				}
			}

			if (header.getName().equals("xmppport")&&header.getValue().length()>0) {
				byte[] xmppportByte = Base64.decode(header.getValue(),
						Base64.DEFAULT);
				byte[] xmppportByteD = NetworkEncodeUtil.decode(xmppportByte,
						mNetwork.isEncrypt(), mNetwork.getEncryptiontype(),
						mNetwork.isCompress(), mNetwork.getDpOrder());
				Log.d("note", "has xmppport");
				try {
					xmppport = new String(xmppportByteD, "utf-8");
				} catch (UnsupportedEncodingException e) {
					Log.d(this.getClass().getSimpleName(), "解析xmppport错误" + e.getMessage());
					e.printStackTrace();
				}
			}

		}

	}

	public interface PreLoginResultListener {
		/**
		 * 预登录通过
		 * 
		 * @param wasversion
		 *            如果是WAS,返回为空
		 */
		void onPreLoginOK(String wasversion);

		/**
		 * 预登陆失败
		 * 
		 * @param errCode
		 *            错误代码
		 */
		void onPreLoginFailed(int errCode);
	}

}
