/*
 * Shows a plain list of six demo entries; tapping a row, picked by its position, either starts one
 * of two demo activities or shows one of four dialog types. The dialog title, message, context and
 * button labels are fields of the anonymous item listener and are shared by all four dialog
 * helpers. Each dialog gets a button listener that only dismisses it.
 */
package com.ui.demo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evronex.R;
import com.dialog.InputOkCancelDialog;
import com.dialog.OkCancleDialog;
import com.dialog.OkDialog;
import com.dialog.SingleInputOkCancelDialog;
import com.entity.SettingGroupMenu;

public class DemoActivity extends Activity implements View.OnClickListener {

	protected static final int UPDATE_DATA = 0;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_DATA:
				break;

			default:
				break;
			}
		}
	};

	private SettingGroupMenu expandableMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abc_action_bar_decor_include);
		ListView listView = (ListView) findViewById(R.integer.abc_max_action_buttons);
		// The order here must match the case numbers in onItemClick: index 0 opens the selector
		// demo, index 1 opens the list demo, and indexes 2 to 5 open the dialogs.
		final String[] strings = new String[] { "Selector工具测试", "设置列表测试", "OkDialog", "OkCancekDialog", "SingleInputOkCancelDialog", "InputOkCancelDialog" };
		ArrayAdapter adapter = new ArrayAdapter(DemoActivity.this, android.R.layout.simple_list_item_1, strings);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Dialog测试
			String title = "标题特别特别长特别特别长特别特别长特别特别长特别特别长特别特别长的话会怎么样";
			String msg = "据安徽政协网报道，7月3日至4日，省政协副主席韩先聪率调研组来淮南市就“深化行政体制改革，激发市场活力”进行调研。淮南市政协主席李忠陪同调研并主持召开座谈会。省政协常委、副秘书长杨玉华、苏静，省政协常委、提案委员会主任时方廷等参加调研。中共淮南市委常委、副市长官山月，淮南市政协副主席许治安、戴多斌等陪同调研或出席座谈会。";
			// Captured once, when the listener is created, and reused by every dialog it builds.
			Context context = DemoActivity.this;
			String ok = "确定";
			String cancel = "取消";

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A position without a case does nothing.
				switch (position) {
				case 0:
					Intent intentSelector = new Intent(DemoActivity.this, StateListDrawableUtilDemoActivity.class);
					startActivity(intentSelector);
					break;
				case 1:
					Intent intentCheck = new Intent(DemoActivity.this, CheckBoxExpandableListViewDemoActivity.class);
					startActivity(intentCheck);
					break;
				case 2:
					showOkDialog();
					break;
				case 3:
					showOkCancekDialog();
					break;
				case 4:
					showSingleInputOkCancelDialog();
					break;
				case 5:
					showInputOkCancelDialog();
					break;
				}
			}

			private void showInputOkCancelDialog() {
				final InputOkCancelDialog dialog = new InputOkCancelDialog(context, title, msg, "1", "2", ok, cancel);
				// A single listener is registered, so whichever button it is attached to just
				// closes the dialog.
				dialog.setButtonListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}

			private void showSingleInputOkCancelDialog() {
				final SingleInputOkCancelDialog dialog = new SingleInputOkCancelDialog(context, title, msg, "1", ok, cancel);
				dialog.setButtonListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}

			private void showOkCancekDialog() {
				final OkCancleDialog okDialog = new OkCancleDialog(context, title, msg, ok, cancel);
				okDialog.setButtonListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						okDialog.dismiss();
					}
				});
				okDialog.show();
			}

			private void showOkDialog() {
				final OkDialog okDialog = new OkDialog(context, title, msg, ok);
				okDialog.setButtonListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						okDialog.dismiss();
					}
				});
				okDialog.show();
			}
		});
	}

	@Override
	public void onClick(View v) {
	}
}
