// Stand-in for android-pickers (cn.addapp.pickers): a dialog at the bottom of the screen with a title,
// 取消 / 确定 and the items as a list; tapping an item selects it (in the selected text colour, in wheel
// mode also between two lines of the LineConfig colour) and 确定 reports it through onItemPicked.
package cn.addapp.pickers.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import cn.addapp.pickers.common.LineConfig;
import cn.addapp.pickers.listeners.OnItemPickListener;

public class SinglePicker<T> {
    private final Activity activity;
    private final List<T> items;
    private OnItemPickListener<T> onItemPickListener;
    private boolean wheelModeEnable;
    private int selectedTextColor = 0xFF0288CE;
    private LineConfig lineConfig = new LineConfig();
    private CharSequence titleText = "";
    private int selectedIndex;

    public SinglePicker(Activity activity, List<T> items) {
        this.activity = activity;
        this.items = items;
    }

    public void setOnItemPickListener(OnItemPickListener<T> listener) {
        onItemPickListener = listener;
    }

    public void setWheelModeEnable(boolean wheelModeEnable) {
        this.wheelModeEnable = wheelModeEnable;
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
    }

    public void setLineConfig(LineConfig config) {
        lineConfig = config;
    }

    public void setTitleText(CharSequence titleText) {
        this.titleText = titleText;
    }

    public void show() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = text("取消", Color.GRAY);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        bar.addView(cancel);
        TextView title = text(titleText, Color.BLACK);
        title.setGravity(Gravity.CENTER);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView confirm = text("确定", selectedTextColor);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (onItemPickListener != null && selectedIndex < items.size()) {
                    onItemPickListener.onItemPicked(selectedIndex, items.get(selectedIndex));
                }
            }
        });
        bar.addView(confirm);
        root.addView(bar);

        final Paint linePaint = new Paint();
        linePaint.setColor(lineConfig.getColor());
        final BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final boolean selected = position == selectedIndex;
                TextView row = new TextView(activity) {
                    @Override
                    protected void onDraw(Canvas canvas) {
                        super.onDraw(canvas);
                        if (selected && wheelModeEnable) {
                            canvas.drawRect(0, 0, getWidth(), 2, linePaint);
                            canvas.drawRect(0, getHeight() - 2, getWidth(), getHeight(), linePaint);
                        }
                    }
                };
                row.setText(String.valueOf(items.get(position)));
                row.setTextColor(selected ? selectedTextColor : Color.GRAY);
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                row.setGravity(Gravity.CENTER);
                int pad = dp(10);
                row.setPadding(pad, pad, pad, pad);
                return row;
            }
        };
        ListView listView = new ListView(activity);
        listView.setDivider(null);
        listView.setAdapter(adapter);
        // In this stub a row is picked by tapping it and wheel mode only draws the two lines
        // around that row, whereas the library's picker scrolls a wheel and picks the item that
        // stops in its centre.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                adapter.notifyDataSetChanged();
            }
        });
        root.addView(listView);

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    private TextView text(CharSequence text, int color) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int pad = dp(12);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    private int dp(int value) {
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }
}
