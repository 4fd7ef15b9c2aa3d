/*
 * Wraps a GpsInfoVO so a position can be passed around as one serializable object.
 */
package wa.android.libs.commonform.data;

import java.io.Serializable;

/**
 * A position carried in an intent: its GPS coordinates.
 */
public class Location implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Null until setGpslocation is called.
	 */
	private GpsInfoVO gpslocation;

	public GpsInfoVO getGpslocation() {
		return gpslocation;
	}

	public void setGpslocation(GpsInfoVO gpslocation) {
		this.gpslocation = gpslocation;
	}
}
