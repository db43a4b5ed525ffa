// Stand-in for CityPicker 2.0.x (com.zaaach.citypicker): a full-screen support DialogFragment listing
// the located city first and then a built-in list of Chinese cities under their provinces; tapping a
// city reports it to the OnPickListener and closes the picker.
package com.zaaach.citypicker;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.City;
import com.zaaach.citypicker.model.LocatedCity;

import java.util.ArrayList;
import java.util.List;

public class CityPickerDialogFragment extends DialogFragment {
    private static final int TEXT_COLOR = 0xFF333333;

    // province, then "city:code" entries
    private static final String[][] CITIES = {
            {"北京", "北京:110100"},
            {"天津", "天津:120100"},
            {"上海", "上海:310100"},
            {"重庆", "重庆:500100"},
            {"福建", "福州:350100", "厦门:350200", "莆田:350300", "三明:350400", "泉州:350500",
                    "漳州:350600", "南平:350700", "龙岩:350800", "宁德:350900"},
            {"广东", "广州:440100", "深圳:440300", "珠海:440400", "汕头:440500", "东莞:441900"},
            {"浙江", "杭州:330100", "宁波:330200", "温州:330300"},
            {"江苏", "南京:320100", "无锡:320200", "苏州:320500"},
            {"安徽", "合肥:340100"},
            {"江西", "南昌:360100"},
            {"山东", "济南:370100", "青岛:370200"},
            {"河南", "郑州:410100"},
            {"湖北", "武汉:420100"},
            {"湖南", "长沙:430100"},
            {"四川", "成都:510100"},
            {"陕西", "西安:610100"},
            {"辽宁", "沈阳:210100", "大连:210200"},
    };

    boolean enableAnim;
    LocatedCity locatedCity;
    OnPickListener onPickListener;

    // the rows: a String is a province heading, a City a city; row 0 is the located city
    private final List<Object> rows = new ArrayList<>();
    private final List<City> cities = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Light_NoTitleBar);
        cities.add(locatedCity);
        rows.add(locatedCity);
        // The library loads its list from a bundled database of cities, sorted by pinyin; this
        // stub offers only the fixed provinces and cities in the table above.
        for (String[] province : CITIES) {
            rows.add(province[0]);
            for (int i = 1; i < province.length; i++) {
                String[] city = province[i].split(":");
                City c = new City(city[0], province[0], city[1]);
                cities.add(c);
                rows.add(c);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike the library's picker, this view has no search box, no grid of hot cities and no
        // letter index bar.
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(getContext());
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = row("选择城市", 18);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView cancel = row("取消", 16);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        bar.addView(cancel);
        root.addView(bar);

        ListView listView = new ListView(getContext());
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return rows.size();
            }

            @Override
            public Object getItem(int position) {
                return rows.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public boolean isEnabled(int position) {
                return !(rows.get(position) instanceof String);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Object item = rows.get(position);
                if (item instanceof String) {
                    TextView heading = row((String) item, 13);
                    heading.setBackgroundColor(0xFFF0F0F0);
                    return heading;
                }
                if (position == 0) {
                    return row(locatedCity == null ? "定位当前城市" : "当前：" + locatedCity.getName(), 16);
                }
                return row(((City) item).getName(), 16);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onPickListener == null) {
                    dismiss();
                } else if (position == 0 && locatedCity == null) {
                    onPickListener.onLocate();
                } else {
                    City city = (City) rows.get(position);
                    dismiss();
                    onPickListener.onPick(cities.indexOf(city), city);
                }
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (enableAnim) {
                window.setWindowAnimations(android.R.style.Animation_InputMethod);
            }
        }
    }

    private TextView row(String text, int sp) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(TEXT_COLOR);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        int pad = Math.round(12 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }
}
