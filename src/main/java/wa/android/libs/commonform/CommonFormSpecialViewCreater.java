package wa.android.libs.commonform;

import wa.android.libs.commonform.data.ElementDataVO;
import wa.android.libs.commonform.view.AbsCommonFormView;

/**
 * Lets a screen make its own field view for some template elements instead of the factory's.
 */
public interface CommonFormSpecialViewCreater {

	/** Whether this element's view is made by createView. */
	boolean needSpecialViewCreater(ElementDataVO vo);

	/** The element's view (null: the factory makes it after all). */
	AbsCommonFormView createView(ElementDataVO vo);
}
