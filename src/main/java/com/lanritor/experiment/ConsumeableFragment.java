/*
 * Shows the consumables passed in through the fragment arguments in a ListView that is the
 * fragment's whole view, with each row, filled by CommonAdapter, showing one item's name.
 */
package com.lanritor.experiment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.ExpConsumable;

import java.util.ArrayList;
import java.util.List;

public class ConsumeableFragment extends Fragment {

    private CommonAdapter<ExpConsumable> consumableAdapter;
    private List<ExpConsumable> consumables;
    public static String CONSUMABLE_TYPE = "consumable";

    public ConsumeableFragment() {
        super();
        // Starts empty; onCreateView replaces it with the list from the arguments.
        this.consumables = new ArrayList<ExpConsumable>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView mListView = (ListView) inflater.inflate(R.layout.fragment_exp_prepare, null);
        // Requires arguments holding a serializable list under consumeableList; without arguments
        // getArguments() returns null and this call throws.
        consumables = (List<ExpConsumable>) getArguments().getSerializable("consumeableList");
        consumableAdapter = new CommonAdapter<ExpConsumable>(getActivity(), consumables, R.layout.item_experiment_prepare) {
            @Override
            public void convert(ViewHolder helper, ExpConsumable item, int position) {
                initConsumableListItem(helper, item);
            }
        };
        mListView.setAdapter(consumableAdapter);
        return mListView;
    }

    private void initConsumableListItem(ViewHolder helper, ExpConsumable item) {
        TextView tvName = helper.getView(R.id.tv_prepare_name);
        tvName.setText(item.getConsumableName());
    }
}
