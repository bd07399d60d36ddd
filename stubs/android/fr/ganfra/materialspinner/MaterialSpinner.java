// Stand-in for the MaterialSpinner library (fr.ganfra.materialspinner), written from this project's callers.
package fr.ganfra.materialspinner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

/**
 * A spinner whose hint (app:ms_hint) is row 0. setSelection and getSelectedItemPosition count the
 * hint row; the selection listener gets the data index, -1 for the hint. Without a hint the rows
 * are the adapter's own.
 */
public class MaterialSpinner extends AppCompatSpinner {
    private final CharSequence hint;
    private CharSequence error;
    private final Paint errorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaterialSpinner);
        hint = a.getString(R.styleable.MaterialSpinner_ms_hint);
        a.recycle();
        errorPaint.setColor(Color.RED);
        errorPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        setWillNotDraw(false);
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        super.setAdapter(hint == null ? adapter : new HintAdapter(adapter));
    }

    @Override
    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        super.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemSelected(parent, view, hint == null ? position : position - 1, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                listener.onNothingSelected(parent);
            }
        });
    }

    /**
     * Choosing a data row clears the error.
     */
    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        if (hint == null || position > 0) {
            setError(null);
        }
    }

    /**
     * Lays the spinner out right to left.
     */
    public void setRtl() {
        setLayoutDirection(LAYOUT_DIRECTION_RTL);
    }

    /**
     * Shows the message in red under the selection; null removes it.
     */
    public void setError(CharSequence error) {
        this.error = error;
        invalidate();
    }

    public CharSequence getError() {
        return error;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (error != null) {
            canvas.drawText(error, 0, error.length(), getPaddingLeft(), getHeight() - errorPaint.descent(), errorPaint);
        }
    }

    /**
     * The caller's adapter behind the hint row.
     */
    private class HintAdapter extends BaseAdapter {
        private final SpinnerAdapter adapter;

        HintAdapter(SpinnerAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? hint : adapter.getItem(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position == 0 ? -1 : adapter.getItemId(position - 1);
        }

        // Rows are made anew, not recycled, so the hint's colour never reaches a data row
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                return hintView(adapter.getCount() == 0 ? null : adapter.getView(0, null, parent), parent);
            }
            return adapter.getView(position - 1, null, parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                return hintView(adapter.getCount() == 0 ? null : adapter.getDropDownView(0, null, parent), parent);
            }
            return adapter.getDropDownView(position - 1, null, parent);
        }

        /**
         * The hint in grey, in a row like the first data row (a plain spinner row when there is
         * none).
         */
        private View hintView(View row, ViewGroup parent) {
            TextView view = row != null ? (TextView) row
                    : (TextView) LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_spinner_item, parent, false);
            view.setText(hint);
            view.setTextColor(Color.GRAY);
            return view;
        }
    }
}
