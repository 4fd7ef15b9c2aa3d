/*
 * Holds the text, the icon resource and the target screen class of a settings row through plain
 * getters and setters; subclasses decide how the row is drawn. Because the class is Serializable,
 * subclass state that cannot be serialized must be transient.
 */
package wa.android.common.activity;

import java.io.Serializable;

/**
 * A row of the settings screen: its text, its icon and the screen it opens.
 */
public abstract class SettingOption implements Serializable {

	private static final long serialVersionUID = 1L;

	private String des;

	/**
	 * This is an Android resource id, and it stays 0 until set.
	 */
	private int imageResID;

	private Class<?> triggerClazz;

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public int getImageResID() {
		return imageResID;
	}

	public void setImageResID(int imageResID) {
		this.imageResID = imageResID;
	}

	public Class<?> getTriggerClazz() {
		return triggerClazz;
	}

	public void setTriggerClazz(Class<?> triggerClazz) {
		this.triggerClazz = triggerClazz;
	}
}
