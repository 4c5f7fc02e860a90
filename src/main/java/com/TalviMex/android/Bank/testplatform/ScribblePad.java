/*
 * Fragment holding a ScribbleView drawing surface and three buttons that clear it, call its
 * delete, or reset the stroke width to 5. Each button click first acts on the ScribbleView and
 * then highlights one button through selectTab. On creation the stroke is 5, the surface takes
 * focus and the stroke button is highlighted; getInFocus gives focus back to the surface later.
 */
package com.TalviMex.android.Bank.testplatform;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.customviews.ScribbleView;

public class ScribblePad extends Fragment implements View.OnClickListener {

	ScribbleView drawView;
	ImageButton editStroke, reset, delete;
	int progVal = 0;
	DrawerLayout mDrawerLayout;
	View mFragmentContainerView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tcy_scribble_pad, container, false);
		drawView = view.findViewById(R.id.scribble_view);
		reset = view.findViewById(R.id.clear_screen);
		delete = view.findViewById(R.id.delete_scribble);
		editStroke = view.findViewById(R.id.stroke_width);
		reset.setOnClickListener(this);
		delete.setOnClickListener(this);
		editStroke.setOnClickListener(this);
		drawView.setStroke(5);
		drawView.requestFocus();
		selectTab(0);
		return view;
	}

	public void getInFocus() {
		drawView.requestFocus();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.clear_screen) {
			drawView.clear();
			// Clearing highlights the stroke button at index 0, not the reset button.
			selectTab(0);
		} else if (id == R.id.delete_scribble) {
			drawView.delete();
			// Delete highlights its own button at index 1.
			selectTab(1);
		} else if (id == R.id.stroke_width) {
			selectTab(0);
			drawView.setStroke(5);
		}
	}

	// Highlights the button at pos (order: stroke, delete, reset)
	public void selectTab(int pos) {
		ImageButton[] buttons = { editStroke, delete, reset };
		for (int i = 0; i < buttons.length; i++) {
			// The chosen button turns darker gray (119) and the rest lighter (150), so a pos
			// outside 0..2 leaves all three light.
			if (i == pos)
				buttons[i].setBackgroundColor(Color.rgb(119, 119, 119));
			else
				buttons[i].setBackgroundColor(Color.rgb(150, 150, 150));
		}
	}

}
