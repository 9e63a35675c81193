/*
 * Shows a vertical list of templates. When one is tapped, it tells the hosting MakerActivity to
 * switch to the chosen layout and then show its make screen. The back button returns to the make
 * screen without changing the template. Both actions do nothing when the fragment's activity is
 * not a MakerActivity.
 */
package com.lordavia.longpic.make;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordavia.longpic.R;
import com.lordavia.longpic.adapter.ChildImageAdapter;
import com.lordavia.longpic.activitys.MakerActivity;
import com.lordavia.longpic.constant.ResourceIds;

public class TemplateChildFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_child_template, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        ChildImageAdapter adapter=new ChildImageAdapter(getContext());
        recyclerView.setAdapter(adapter);
        adapter.setListener(new ChildImageAdapter.OnChildClickListener() {
            @Override
            public void onChildClick(int position) {
                // The activity is read at click time. The instanceof check also fails for a null
                // activity, which happens when the fragment is detached.
                FragmentActivity activity=getActivity();
                // changeTemplate runs before showMakeFragment. The tapped position indexes tabIds,
                // so it must fall within 0 to 12.
                if (activity instanceof MakerActivity){
                    ((MakerActivity) activity).changeTemplate(ResourceIds.tabIds[position]);
                    ((MakerActivity) activity).showMakeFragment();
                }
            }
        });
        view.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity=getActivity();
                if (activity instanceof MakerActivity){
                    ((MakerActivity) activity).showMakeFragment();
                }
            }
        });
        return view;
    }
}
