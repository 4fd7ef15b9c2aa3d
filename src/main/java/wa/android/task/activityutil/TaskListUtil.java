/*
 * Sets up a toolbar button for a task list. Outside edit mode it shows a search icon, and a click
 * opens TaskSearchActivity through the given fragment. In edit mode the button is hidden.
 */
package wa.android.task.activityutil;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import wa.android.module.task.R;
import wa.android.task.activity.TaskSearchActivity;

public class TaskListUtil {
	
	
	public static void setRightBtnListener(Button right, boolean isnotEditor, Context context, Fragment fragment){
		
		
		if (isnotEditor) {

			right.setVisibility(View.VISIBLE);
			right.setBackgroundResource(R.drawable.searchmirror_cf1);
			right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, TaskSearchActivity.class);
					// Starting from the fragment with request code 0 sends the result to that
					// fragment's onActivityResult.
					fragment.startActivityForResult(intent, 0);
				}
			});

		} else {
			// INVISIBLE rather than GONE keeps the button's space in the layout.
			right.setVisibility(View.INVISIBLE);
		}
	
	}

}
