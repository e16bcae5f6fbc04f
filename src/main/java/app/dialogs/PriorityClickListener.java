/*
 * Records the tapped list index in StartupHelper.operationsPriority, which the Save button's
 * listener later stores.
 */
package app.dialogs;

import android.content.DialogInterface;

final class PriorityClickListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int item) {
		StartupHelper.operationsPriority = item;
	}
}
