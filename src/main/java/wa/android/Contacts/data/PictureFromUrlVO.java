/*
 * Serializable type with no state of its own.
 */
package wa.android.Contacts.data;

import java.io.Serializable;

/**
 * A picture to be loaded from a URL; BannerListVO only holds one, and nothing reads its members.
 */
public class PictureFromUrlVO implements Serializable {

	private static final long serialVersionUID = 1L;
}
