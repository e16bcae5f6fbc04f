/*
 * Shows the calculator's history records, either all of them or only the locked ones, in a list
 * backed by a database cursor, and lets the user take an entry back, copy or share it, comment on
 * it or delete it. Each instance reads a map from its launching intent's "hash" extra and writes
 * its answers into it before finishing: "data" holds the chosen text, "res" says whether it is a
 * result or an expression, and "edit" holds a record id. A "refresh" counter in the same map
 * decides when onResume must reload the list. Clicks go through performClickAction, whose
 * behaviour depends on HistoryDb.clickActionPref, and the context menu offers the remaining
 * actions.
 */
package my.android.calc;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.database.Cursor;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.text.InputType;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import core.AppGlobals;
import core.CursorColumns;
import data.HistoryDb;

public class HistoryActivity extends ListActivity {
	
	/**
	 * Holds the live instance of each mode, written in onCreate: slot 0 for the full history and
	 * slot 1 for the locked list. The tab parent indexes this array by its current tab to forward
	 * options-menu calls.
	 */
	public static HistoryActivity[] instances = new HistoryActivity[2];
	
	/**
	 * Preselected choice for the ask dialog; performClickAction sets it to 1, so the single-choice
	 * list opens with index 0 checked.
	 */
	int clickAction = 0;
	/**
	 * Row cursor of the last list click, set by onListItemClick just before performClickAction
	 * reads it.
	 */
	private Cursor clickedCursor = null;

	private View clickedView = null;
	
	/**
	 * Builds a short label for an entry. With fullEntry and a non-null comment, the label is the
	 * comment. Otherwise it is the expression, followed by "=" and the result when the result is
	 * non-empty.
	 */
	private static String describeEntry(Cursor item, boolean fullEntry) {
		int pos;
		
		pos = item.getColumnIndex("comment");
		String description = "";
		if(fullEntry && !item.isNull(pos))
			description = CursorColumns.columnValue(item, "comment");
		else {
			description = CursorColumns.columnValue(item, "expression");
			pos = item.getColumnIndex("result");
			if(!item.isNull(pos) && 
					CursorColumns.columnValue(item, "result").length() > 0)
			{
				// The length test uses the text before its spaces are removed, so an expression of
				// 21 to 49 characters puts the result on a second line.
				if(description.length() > 20 && description.length() < 50)
					description += "\n";
				description += "="+CursorColumns.columnValue(item, "result");
			}
			// Spaces are dropped only from the expression form, so "1 + 2" with result "3" becomes
			// "1+2=3"; a comment is kept as written.
			description = description.replace(" ", "");
		}
		// Anything longer than 60 characters is cut to its first 55 plus "...", giving 58
		// characters.
		if(description.length() > 60)
			description = description.substring(0, 55) + "...";
		return description;
	}

	/**
	 * Created once by the first reloadList that gets a cursor; later reloads requery that cursor
	 * instead.
	 */
	private SimpleCursorAdapter adapter;
	/**
	 * Map from the intent's "hash" extra; it must hold an Integer under "refresh", because
	 * reloadList and onResume unbox it.
	 */
	private HashMap resultBundle;
	/**
	 * List position from the last context-menu selection, reused when a later item arrives without
	 * menu info.
	 */
	private int selectedPosition;
	private Cursor cursor;
	ListView listView;
	/**
	 * Value of the map's "refresh" counter that this instance last wrote; onResume reloads when
	 * the map holds a larger one.
	 */
	private int refreshCount = 0;
	/**
	 * True when the intent's action is "locked"; it picks queryLocked over queryAll and chooses
	 * the slot in instances.
	 */
	boolean lockedMode = false;
	static LightingColorFilter colorFilter;
	/**
	 * Closes the given screen with a toast when the history database has no records, and returns
	 * true in that case so callers can stop.
	 */
	static boolean finishIfEmpty(HistoryActivity h) {
		if(AppGlobals.historyDb.isEmpty()) {
			h.finish();
			AppGlobals.showToast(R.string.historyisempty);
			return true;
		}
		return false;
	}
	
	/**
	 * Set in onCreate from the "realtime_result_panel" preference: true when the value is "2" or
	 * absent, false when AppGlobals.prefs is null.
	 */
	boolean realtimePanel = false;

	/**
	 * Acts on the last clicked row according to HistoryDb.clickActionPref. Value 1 opens the row's
	 * context menu, 2 and 3 store the expression or the result in the map and finish, 0 asks the
	 * user with a single-choice dialog, and any other value does nothing.
	 */
	final void performClickAction() {
		final Cursor cursor = clickedCursor;
		final View view = clickedView;
		if (cursor == null || view == null) {
	        return;
		}
	    // Only the two take cases leave finish true, so the screen closes only after an answer has
	    // been stored in the map.
	    boolean finish = true;
	    int pos = 0;
	    switch (HistoryDb.clickActionPref) {
	    case 1: //show context menu
			try {
				view.showContextMenu();
				finish = false;
			} catch (Exception e) {
				AppGlobals.showError(R.string.unexpected_problem);
			}
			break;
			
		case 3: //take result
			pos = cursor.getColumnIndex("result");
			// The stored text has any prefix up to its last colon removed, as stripTimePrefix
			// describes.
			resultBundle.put("data", 
					stripTimePrefix(cursor.getString(pos)));
			resultBundle.put("res", "res");
			break;

		case 2: //take expression
			pos = cursor.getColumnIndex("expression");
			resultBundle.put("data", 
					stripTimePrefix(cursor.getString(pos)));
			resultBundle.put("res", "expr");
			break;
			
		case 0: //ask which action to use
			finish = false;
			clickAction = 1;
			new AlertDialog.Builder(this)
			.setTitle(R.string.title_history_click_action)
			.setPositiveButton(R.string.save, 
					new HistoryDialogListener(1, this))
			.setSingleChoiceItems(R.array.entries_history_click_action, clickAction-1, 
					new HistoryDialogListener(0, this)).show();
			break;

		default:
			finish = false;
			break;
		}
		if(finish)
			finish();
	}

	/**
	 * Turns a stored "yyyy-MM-dd HH:mm:ss" timestamp into the default locale's short date-time
	 * form. With addCurrentDay and a date that falls today, everything up to and including the
	 * first space is replaced by the localized "today" word. An unparseable input yields an empty
	 * string, because the ParseException is swallowed.
	 */
	static String formatTimestamp(String ts, boolean addCurrentDay) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        String output = "";
        try {
            date = dateFormat.parse(ts);
            dateFormat = new SimpleDateFormat(); //default format, no timzone
            output = dateFormat.format(date);
            
            //add current day before time
            if(addCurrentDay) {
                if(DateUtils.isToday(date.getTime())) {
                	int pos = output.indexOf(' ');
                	// Without a space the formatted text is kept whole.
                	if(pos > 0) {
                		output = output.substring(pos + 1);
                		output = AppGlobals.getString(R.string.today) + " " + output;
                	}
                }
            }
        } catch (ParseException e) {
        }
        return output;
    }
	
    /**
     * Returns the text after the last colon unless the value has no colon or starts with "time:".
     * For example, "a:b:5" gives "5", while "time:1:30" comes back unchanged. The argument must be
     * non-null.
     */
    public static String stripTimePrefix(String result) {
        if (result.contains(":") && !result.startsWith("time:")) {
            int i = result.indexOf(':');
            if (i + 1 <= result.length()) {
                result = result.substring(result.lastIndexOf(':') + 1);
            }
        }
        return result;
    }
    
	/**
	 * Sets the title to the localized history label with the adapter's row count in brackets, for
	 * example "History (12)".
	 */
	private void updateTitle() {
		String title = String.format("%s (%d)",
				AppGlobals.getString(R.string.menuitem_history),
				adapter.getCount()
		);
		setTitle(title);
	}
		
	/**
	 * Bumps the map's "refresh" counter and records the new value, so this instance's own onResume
	 * does not reload again for its own bump. An existing cursor is only requeried. The first call
	 * queries the locked or full list, builds the adapter that maps five columns to the row views,
	 * and installs the view binder.
	 */
	final void reloadList() {
		refreshCount = ((Integer)resultBundle.get("refresh"))+1;
		resultBundle.put("refresh", refreshCount);
		if(cursor != null) {
			cursor.requery();
			updateTitle();
			return;
		}
		Cursor c = lockedMode ? 
				AppGlobals.historyDb.queryLocked() : 
				AppGlobals.historyDb.queryAll();
		this.cursor = c;
		if(c == null)
			return;
		adapter = new SimpleCursorAdapter(this, 
				R.layout.history_item, 
				c, 
				new String[] {
						"result",
						"expression",
						"updated_local",
						"locked",
						"comment"
						},
				new int[] { 
						R.id.result,
						R.id.expression,
						R.id.updated,
						R.id.locked,
						R.id.comment
						});
		updateTitle();
		
		adapter.setViewBinder(new HistoryViewBinder(this, this));
		setListAdapter(adapter);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history);
		
		if(cursor != null) {
			cursor.close();
			cursor = null;
		}
		
		String actionId=getIntent().getAction();
		// getAction must be non-null here; "locked" selects the locked list and slot 1 of
		// instances.
		lockedMode = actionId.equals("locked");
		
		instances[lockedMode ? 1 : 0] = this;
		
		realtimePanel = false;
		if(AppGlobals.prefs != null) {
            String padPref = AppGlobals.prefs.getString("realtime_result_panel", "2");
            if("2".equals(padPref))
            	realtimePanel = true;
		}
		listView = getListView();
		// Registering the activity as listener makes a long press call onCreateContextMenu.
		listView.setOnCreateContextMenuListener(this);
		// The map must be read before reloadList runs, because reloadList reads and bumps its
		// counter.
		resultBundle = (HashMap)getIntent().getExtras().get("hash");
		
		reloadList();
	}
	
	/**
	 * Context-menu item ids: 1 to 5 act on the entry, 11 to 16 copy, and 21 to 24 share.
	 * onContextItemSelected switches on them.
	 */
	private static final int 
	TAKE_RESULT=1
	,TAKE_EXPR=2
	,EDIT_COMMENT=3
	,DELETE_RECORD=4
	,EDIT_LOCKED_EXPR=5
	,COPY_EXPR_RESULT=11
	,COPY_EXPR_RESULT_COMMENT=12
	,COPY_EXPR=13
	,COPY_RESULT=14
	,COPY_COMMENT=15
	,COPY_TIME=16
	,SHARE_EXPR_RESULT=21
	,SHARE_EXPR_RESULT_COMMENT=22
	,SHARE_RESULT=23
	,SHARE_RESULT_COMMENT=24
	;
	
	/**
	 * Builds the long-press menu for the pressed row, titled with its comment or its expression.
	 * The take items depend on clickActionPref: when a plain click already takes the result or the
	 * expression, only the other one is listed. Comment-based copy and share entries appear only
	 * when the comment column is non-null, and the expression editor appears only for locked
	 * entries.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, 
			ContextMenu.ContextMenuInfo menuInfo) {
		Cursor item = (Cursor)listView.getItemAtPosition(
				((AdapterView.AdapterContextMenuInfo)menuInfo).position);

		menu.setHeaderTitle(describeEntry(item, true));
		//get order of items on context menu from settings
		switch(HistoryDb.clickActionPref) {
		case 0: //ask
		case 1: //context menu
			menu.add(0, TAKE_EXPR, 0, R.string.menuitem_take_expression);
			menu.add(0, TAKE_RESULT, 0, R.string.menuitem_take_result);
			break;
		case 3: //click takes result
			menu.add(0, TAKE_EXPR, 0, R.string.menuitem_take_expression);
			break;
		case 2: //click takes expression
			menu.add(0, TAKE_RESULT, 0, R.string.menuitem_take_result);
			break;
		}
		
		int posComment = item.getColumnIndex("comment");
		String locked = CursorColumns.columnValue(item, "locked");
		// An entry counts as locked when its locked column has four characters; the edit and
		// delete actions use the same test.
		boolean isLocked = locked.length() == 4;
		boolean hasComment = !item.isNull(posComment);
		
		//copy to clipboard
		Menu copySub = menu.addSubMenu(0, 0, 0, R.string.menuitem_copy);
		copySub.add(0, COPY_EXPR_RESULT, 0, R.string.menuitem_fully);
		if(hasComment)
			copySub.add(0, COPY_EXPR_RESULT_COMMENT, 0, R.string.menuitem_fully_comment);
		copySub.add(0, COPY_EXPR, 0, R.string.menuitem_expr);
		copySub.add(0, COPY_RESULT, 0, R.string.menuitem_result);
		if(hasComment)
			copySub.add(0, COPY_COMMENT, 0, R.string.menuitem_comment);
		copySub.add(0, COPY_TIME, 0, R.string.menuitem_time);
		
		//edit comment
		menu.add(0, EDIT_COMMENT, 0, 
				isLocked
				? R.string.menuitem_change_comment
				: R.string.menuitem_lock_n_comment
				);
		
		//edit locked expression
		if(isLocked)
			menu.add(0, EDIT_LOCKED_EXPR, 0, R.string.menuitem_change_expression);
		
		//sharing
		Menu shareSub = menu.addSubMenu(0, 0, 0, R.string.menuitem_send);
		shareSub.add(0, SHARE_EXPR_RESULT, 0, R.string.menuitem_fully);
		if(hasComment)
			shareSub.add(0, SHARE_EXPR_RESULT_COMMENT, 0, R.string.menuitem_fully_comment);
		shareSub.add(0, SHARE_RESULT, 0, R.string.menuitem_result);
		if(hasComment)
			shareSub.add(0, SHARE_RESULT_COMMENT, 0, R.string.menuitem_result_comment);

		menu.add(0, DELETE_RECORD, 0, R.string.menuitem_delete);
	}
	
	/**
	 * Runs the chosen action on the row at the menu's position and returns true for every id
	 * handled here.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo;
        menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // When no menu info comes with the item, the position saved by an earlier selection is
        // used.
        if (menuInfo != null) {
        	selectedPosition = menuInfo.position;
        }
		final int position = selectedPosition;
		Cursor cursor = (Cursor)listView.getItemAtPosition(position);
	    switch (item.getItemId()) {
	    case COPY_EXPR:
	    	AppGlobals.clipboard().setText(stripTimePrefix(
	    			CursorColumns.columnValue(cursor, "expression")));
	    	AppGlobals.showToast(R.string.notification_copied);
	    	return true;
	    case COPY_RESULT:
	    	AppGlobals.clipboard().setText(stripTimePrefix(
	    			CursorColumns.columnValue(cursor, "result")));
	    	AppGlobals.showToast(R.string.notification_copied);
	    	return true;
	    case COPY_COMMENT:
	    	AppGlobals.clipboard().setText(
	    			CursorColumns.columnValue(cursor, "comment"));
	    	AppGlobals.showToast(R.string.notification_copied);
	    	return true;
	    case COPY_TIME:
	    {
	    	String timestamp = CursorColumns.columnValue(cursor, "updated_local");
	    	timestamp = formatTimestamp(timestamp, false);
			AppGlobals.clipboard().setText(timestamp);
			AppGlobals.showToast(R.string.notification_copied);
			return true;
	    }
	    case COPY_EXPR_RESULT:
	    case COPY_EXPR_RESULT_COMMENT:
	    case SHARE_EXPR_RESULT:
	    case SHARE_EXPR_RESULT_COMMENT:
		{
			// Copy gives "comment", a newline, then "expr = result", or only "expr = result";
			// share adds a trailing newline. For example, expression 2*3 with result 6 copies as
			// "2*3 = 6".
			StringBuilder expr = new StringBuilder();
			if(item.getItemId() == COPY_EXPR_RESULT_COMMENT
				|| item.getItemId() == SHARE_EXPR_RESULT_COMMENT)
			{
				String comment = CursorColumns.columnValue(cursor, "comment");
				if (comment != null) {
					expr.append(comment).append("\n");
				}
			}
			expr.append(CursorColumns.columnValue(cursor, "expression") 
					+ " = " + 
					CursorColumns.columnValue(cursor, "result"));
			if(item.getItemId() == SHARE_EXPR_RESULT 
			|| item.getItemId() == SHARE_EXPR_RESULT_COMMENT)
			{
				AppGlobals.shareText(expr.append("\n").toString());
			} else {
				AppGlobals.clipboard().setText(expr);
				AppGlobals.showToast(R.string.notification_copied);
			}
			return true;
		}
	    case SHARE_RESULT:
	    case SHARE_RESULT_COMMENT:
	    {
	    	StringBuilder result = new StringBuilder();
	    	if(item.getItemId() == SHARE_RESULT_COMMENT)
	    		result.append(CursorColumns.columnValue(cursor, "comment")).append("\n");
	    	result.append(CursorColumns.columnValue(
	    			cursor, "result") + "\n");
			AppGlobals.shareText(result.toString());
			return true;
	    }
	    case TAKE_RESULT:
	    	resultBundle.put("data", 
	    			stripTimePrefix(
	    					CursorColumns.columnValue(
	    							listView.getItemAtPosition(position), "result")));
			resultBundle.put("res", "res");
			finish();
	    	return true;
	    case EDIT_LOCKED_EXPR:
	    	// In locked mode the record id from column 0 is stored under "edit". The case then
	    	// falls through and takes the expression exactly like TAKE_EXPR.
	    	if(lockedMode)
	    		resultBundle.put("edit", 
	    				((Cursor)listView.getItemAtPosition(position)).getInt(0));
	    	//fall through
	    case TAKE_EXPR:
	    	resultBundle.put("data", 
	    			stripTimePrefix(
	    					CursorColumns.columnValue(
	    							listView.getItemAtPosition(position), "expression")));
			resultBundle.put("res", "expr");
			finish();
	    	return true;
	    case EDIT_COMMENT:
	    {
	    	// Opens a multi-line editor prefilled with the comment; the OK listener receives the
	    	// record id and whether the entry is not yet locked.
	    	final Cursor entry = (Cursor)listView.getItemAtPosition(position);
			String locked = CursorColumns.columnValue(entry, "locked");
			final boolean isLocked = locked.length() == 4;
			final int id = entry.getInt(0);
			final EditText editText = new EditText(HistoryActivity.this);
			//multi-line input
			editText.setGravity(android.view.Gravity.TOP);
			editText.setMinLines(2);
			editText.setMaxLines(5);
			editText.setPadding(25, 25, 25, 25);
			editText.setInputType(
					InputType.TYPE_CLASS_TEXT 
					| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES 
					| InputType.TYPE_TEXT_FLAG_MULTI_LINE
					);
			editText.setHint("...");
			editText.setText(
					CursorColumns.columnValue(entry, "comment"));
			editText.requestFocus();
			
			// The neutral button is created without a listener and gets one after show, so
			// pressing Clear runs ClearCommentListener instead of the dialog's default dismiss.
			AlertDialog dlg = new AlertDialog.Builder(HistoryActivity.this)
					.setView(editText)
					.setTitle(R.string.comment)
					.setMessage(describeEntry(entry, false))
					.setPositiveButton("OK", 
							new CommentDialogListener(
							this, editText, !isLocked, id))
					.setNeutralButton(R.string.menuitem_clear, null)
					.setNegativeButton(R.string.cancel, null)
					.show();
			Button clear = dlg.getButton(AlertDialog.BUTTON_NEUTRAL);
			if(clear != null)
				clear.setOnClickListener(new ClearCommentListener(editText));
			// The length is read after setText, so it reflects the existing comment.
			int len = editText.getText().length();

			//always show keyboard when there is no text yet
			if(len == 0) 
				dlg.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			else
				dlg.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			return true;
	    }
	    case DELETE_RECORD:
	    {
			String locked = CursorColumns.columnValue(
					((Cursor)listView.getItemAtPosition(position)), "locked");
			// Locked entries need a yes/no confirmation handled by DeleteLockedListener; unlocked
			// ones are deleted at once by their column-0 id.
			if(locked.length() == 4) {
		    	new AlertDialog.Builder(this)
		    		.setIcon(android.R.drawable.ic_dialog_alert)
		    		.setTitle(describeEntry(
		    				(Cursor)listView.getItemAtPosition(position), true))
		    		.setMessage(R.string.want_to_delete_record)
		    		.setPositiveButton(R.string.yes, new DeleteLockedListener(this, position))
		    		.setNegativeButton(R.string.no, null)
		    		.show();
			} else {
	    		AppGlobals.historyDb.deleteRecord(
	    				((Cursor)listView.getItemAtPosition(position)).getInt(0));
	    		// The list is reloaded before the empty check so it no longer shows the deleted
	    		// row. An emptied history closes the screen the same way finishIfEmpty does.
	    		reloadList();
	    		AppGlobals.showToast(R.string.record_deleted);
	    		if(AppGlobals.historyDb.isEmpty()) {
	    			finish();
	    			AppGlobals.showToast(R.string.historyisempty);
	    		}
			}
	    	return true;
	    }
    	default:
    		return false;
	    }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads only when the map's counter is larger than the value this instance last wrote,
		// meaning another reload through the same map has happened since.
		if(((Integer)resultBundle.get("refresh")) > refreshCount)
			reloadList();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the list cursor, which reloadList opens once per instance and afterwards only
		// requeries.
		if(cursor != null)
			cursor.close();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Remembers the clicked row so that performClickAction can act on it.
		clickedView = v;
		clickedCursor = (Cursor)l.getItemAtPosition(position);
		performClickAction();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item 1 copies, 2 shares and 3 deletes everything. All three are in group 0, which
		// onPrepareOptionsMenu enables only while the list has rows.
		menu.add(0, 1, 0, R.string.menuitem_copy_list)
		.setShortcut('2', 'y')
		.setIcon(android.R.drawable.ic_menu_set_as);
		menu.add(0, 2, 0, R.string.menuitem_send_list)
		.setShortcut('3', 's')
		.setIcon(android.R.drawable.ic_menu_send);
		menu.add(0, 3, 0, R.string.menuitem_delete_all)
		.setShortcut('5', 'c')
		.setIcon(android.R.drawable.ic_menu_delete);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.setGroupEnabled(0, adapter.getCount() > 0);
		return true;
	}
	
	/**
	 * Copies or shares the whole current list, or asks before deleting all records. The text comes
	 * from a fresh query, not from the list cursor, and the finally block closes that query.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		Cursor c = null;
		switch (item.getItemId()) {
		case 1: //copy to clipboard
		case 2: //share
			try {
				c = lockedMode ? 
						AppGlobals.historyDb.queryLocked() : 
						AppGlobals.historyDb.queryAll();
				// An empty query copies or shares nothing and shows no toast.
				if(c.moveToFirst()) {
					StringBuilder sb = new StringBuilder();
					do {
						// Each record adds a newline, its comment line if any, and "expression =
						// result". So a record commented "tax" followed by an uncommented one
						// gives "\ntax\n2*3 = 6\n\n1+1 = 2\n".
						sb.append('\n');
						if(!c.isNull(c.getColumnIndex("comment"))) {
							sb.append(CursorColumns.columnValue(c, "comment"));
							sb.append('\n');
						}
						sb.append(CursorColumns.columnValue(c, "expression"))
								.append(" = ")
								.append(CursorColumns.columnValue(c, "result"))
								.append('\n');
					} while(c.moveToNext());
					if(item.getItemId() == 1) {
						AppGlobals.clipboard().setText(sb);
						AppGlobals.showToast(R.string.notification_copied);
					} else
						AppGlobals.shareText(sb.toString());
				}
			} finally {
				if(c != null)
					c.close();
			}
			break;
		case 3: //delete
        	// Deleting all records is left to the yes button of this dialog.
        	new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.menuitem_delete_all)
				.setMessage(R.string.want_to_delete_all)
				.setPositiveButton(R.string.yes, new HistoryDialogListener(2, this))
				.setNegativeButton(R.string.no, null)
				.show();
			break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
