// Stand-in for the Youmi ad SDK (net.youmi.android.banner): a banner that shows nothing.
package net.youmi.android.banner;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AdSize size) {
		super(context);
	}
}
