/*
 * Shows a history of light-exercise sessions. On attach it reads every row of the
 * LightExerciseHistory table on a background thread, sums times, calories and duration, and adds
 * up duration per calendar day. The results are posted back to the UI thread, which fills the
 * total text views, gives the rows to the list view and gives the per-day map to the graph view.
 * The attached flag is set on attach and cleared on detach, so a query that finishes late posts
 * nothing. A separate layout runnable polls until the graph container has a width, then adjusts
 * its size and records the top margin that the graph's focus listener uses to move the container.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovio.android.util.Utility;
import com.jalronor.android.adapter.RecordAdapter;
import com.jalronor.android.localdb.LocalDatabase;
import com.jalronor.android.v2.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class LightExerciseHistoryView extends RelativeLayout
{
	LightExerciseHistoryListView listView;
	LightExerciseGraphView graphView;
	TextView totalTimesView, totalStepsView, totalCalorieView, totalDurationHourView, totalDurationHourUnitView, totalDurationMinuteView;

	public LightExerciseHistoryView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public LightExerciseHistoryView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public LightExerciseHistoryView(Context context)
	{
		super(context);
	}

	/**
	 * Written on the UI thread in attach and detach, and read by the background query just before
	 * it posts its results.
	 */
	boolean attached = false;

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
        if (isInEditMode()) {
            return;
        }
		graphLayout = (View)findViewById(R.id.GraphLayout);
		totalTimesView = (TextView)findViewById(R.id.TotalTimesTextView);
		totalStepsView = (TextView)findViewById(R.id.TotalStepsTextView);
		totalCalorieView = (TextView)findViewById(R.id.TotalCalorieTextView);
		totalDurationHourView = (TextView)findViewById(R.id.TotalDurationHourTextView);
		totalDurationHourUnitView = (TextView)findViewById(R.id.TotalDurationHourUnitTextView);
		totalDurationMinuteView = (TextView)findViewById(R.id.TotalDurationMinuteTextView);
		listView = (LightExerciseHistoryListView)findViewById(R.id.HistoryListView);
		graphView = (LightExerciseGraphView)findViewById(R.id.GraphView);
		// A new RecordAdapter is created on each inflate, and onDetachedFromWindow clears it
		// through listView.clearAdapter.
		listView.setRecordAdapter(new RecordAdapter());
		graphView.setTimeLabel((TextView)findViewById(R.id.CenterTextView));
		
		graphView.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// graphTopMargin stays 0 until layoutRunnable has measured the container, so focus
				// changes that happen before then leave the layout alone.
				if(graphLayout != null && listView != null && graphTopMargin != 0)
				{
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)graphLayout.getLayoutParams(); 
					// While the graph has focus the container sits at its recorded margin. Without
					// focus the margin is reduced by the dp_200 offset, which moves the container
					// up by that amount.
					layoutParams.topMargin = hasFocus ? graphTopMargin : graphTopMargin - getResources().getDimensionPixelOffset(R.dimen.dp_200);
					graphLayout.setLayoutParams(layoutParams);
				}
			}
		});
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		attached = true;
        if (!isInEditMode()) {
            Utility.runInBackground(new Runnable()
            {
                @Override
                public void run()
                {
                    LocalDatabase db = LocalDatabase.open("webvideo.db");
                    if (db != null)
                    {
                        // Rows come back newest first by PlayTime, and the database is closed
                        // right after the query, before any row is processed.
                        ArrayList<HashMap<String, Object>> recordList = db.query("select * from LightExerciseHistory order by PlayTime desc");
                        db.close();
                        HashMap<Long, Integer> graphValues = new HashMap<Long, Integer>();
                        if (recordList != null)
                        {
                            // The totals are reset before summing, so each attach counts the
                            // rows once.
                            recordCount = recordList.size();
                            totalTimes = 0;
                            totalCalorie = 0;
                            totalDuration = 0;
                            for (HashMap<String, Object> one : recordList)
                            {
                                totalTimes += Utility.parseInt(one.get("Times"));
                                totalCalorie += Utility.parseFloat(one.get("Calorie"));
                                int duration = Utility.parseInt(one.get("Duration"));
                                totalDuration += duration;
                                // PlayTime is stored in seconds, so it is multiplied by 1000 to
                                // get the milliseconds that Date expects.
                                int timestamp = Utility.parseInt(one.get("PlayTime"));
                                Date date = new Date(timestamp * (long) 1000);
                                // The key is local midnight of the session's day, so sessions on
                                // the same day share one entry. For example, two sessions of 300
                                // and 600 on one day give a single value of 900.
                                long key = new Date(date.getYear(), date.getMonth(), date.getDate()).getTime();
                                if (graphValues.containsKey(key))
                                {
                                    int v = graphValues.get(key);
                                    graphValues.put(key, v + duration);
                                }
                                else
                                {
                                    graphValues.put(key, duration);
                                }
                            }
                        }

                        //更新UI
                        if (attached)
                        {
                            final HashMap<Long, Integer> finalGraphValues = graphValues;
                            final ArrayList<HashMap<String, Object>> finalRecordList = recordList;
                            post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    totalTimesView.setText(String.format(getResources().getString(R.string.light_exercise_total_times), totalTimes));
                                    String num = "";
                                    int count = totalTimes;
                                    // Counts above 9999 are shown in units of ten thousand,
                                    // truncated to one decimal. For example, 123456 becomes
                                    // 12.3456, then floor(123.456) / 10 = 12.3, which is shown as
                                    // "12.3万".
                                    if (count > 9999)
                                    {
                                        float f = (float) count / 10000.0f;
                                        f = (float) Math.floor(f * 10) / 10;
                                        num = f + "万";
                                    }
                                    else
                                    {
                                        num += count;
                                    }
                                    num = String.format(getResources().getString(R.string.light_exercise_total_steps), num);
                                    totalStepsView.setText(num);
                                    totalCalorieView.setText(String.format(getResources().getString(R.string.light_exercise_total_calorie), totalCalorie));
                                    // Hours include whole days times 24, so a total longer than a
                                    // day does not wrap. Minutes are padded to two digits, so 5 is
                                    // shown as "05".
                                    Time total = new Time(totalDuration);
                                    totalDurationHourView.setText((total.hour + total.day * 24) + "");
                                    totalDurationMinuteView.setText((total.minute < 10 ? ("0" + total.minute) : (total.minute + "")) + "");

                                    listView.setRecordList(finalRecordList);

                                    graphView.init(finalGraphValues);
                                }
                            });
                        }
                    }
                }
            });
        }
		// Scheduled even in edit mode; onDetachedFromWindow removes it along with any later
		// re-posts.
		postDelayed(layoutRunnable, 50);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		removeCallbacks(layoutRunnable);
		attached = false;
		if (listView != null)
			listView.clearAdapter();
		super.onDetachedFromWindow();
	}

	private View graphLayout;
	int recordCount = 0;
	int totalTimes = 0;
	float totalCalorie = 0;
	int totalDuration = 0;
	private int graphTopMargin = 0;
	/**
	 * Returns true only when it actually asked the graph for focus. It returns false when the
	 * graph is missing or already has focus.
	 */
	public final boolean requestGraphFocus()
	{
		if(graphView != null && !graphView.isFocused())
		{
			graphView.requestFocus();
			return true;
		}
		return false;
	}
	/**
	 * Re-posts itself every 50 ms until the container has been laid out with a positive width.
	 */
	private Runnable layoutRunnable = new Runnable(){
		public void run() {
			if(graphLayout == null || graphView == null)
				return;
			int width = graphLayout.getWidth();
			if(width <= 0)
			{
				postDelayed(layoutRunnable, 50);
			}
			else
			{
				// The container width is rounded up to a multiple of 8, and the graph is made 10/8
				// of that width. For example, 803 gives dif 3, graphWidth 808 and a graph width of
				// 1010. A width that is already a multiple of 8 is left unchanged.
				int dif = width % 8;
				if(dif > 0)
				{
					width += 8;
					int graphWidth = width - dif;
					width = graphWidth * 10 / 8;
					graphLayout.getLayoutParams().width = graphWidth;
					graphView.getLayoutParams().width = width;
					graphLayout.requestLayout();
					graphView.requestLayout();
				}
				// Recorded after any resize. The focus listener treats this value as the
				// container's focused position.
				graphTopMargin = ((RelativeLayout.LayoutParams)graphLayout.getLayoutParams()).topMargin; 
			}
		}
	};
}
