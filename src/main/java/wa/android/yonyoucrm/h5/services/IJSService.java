/*
 * A generic contract for page-callable services started with a typed request.
 */
package wa.android.yonyoucrm.h5.services;

/**
 * A service an H5 page calls through the plug-in: started with the part of the request its type names.
 */
public interface IJSService<T> {

	void startService(T services);
}
