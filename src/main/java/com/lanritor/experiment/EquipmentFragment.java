/*
 * Shows the equipment for an experiment as a list of names, taken from a serializable list passed
 * in the fragment's arguments. The layout's root view is itself the ListView, and the fragment
 * returns it directly.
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
import com.lanritor.bean.ExpEquipment;

import java.util.ArrayList;
import java.util.List;

public class EquipmentFragment extends Fragment {

    public static String EQUIPMENT_TYPE = "equipment";
    private CommonAdapter<ExpEquipment> equipmentAdapter;
    private List<ExpEquipment> equipments = new ArrayList<ExpEquipment>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ListView mListView = (ListView) inflater.inflate(R.layout.fragment_exp_prepare, null);
        // Requires an arguments bundle holding "equipmentList". getArguments returns null if none
        // were set.
        equipments = (List<ExpEquipment>) getArguments().getSerializable("equipmentList");
        equipmentAdapter = new CommonAdapter<ExpEquipment>(getActivity(), equipments, R.layout.item_experiment_prepare) {
            @Override
            public void convert(ViewHolder helper, ExpEquipment item, int position) {
                initEquipmentListItem(helper, item);
            }
        };
        mListView.setAdapter(equipmentAdapter);

        return mListView;
    }
    
    /**
     * Each row shows only the equipment name.
     */
    private void initEquipmentListItem(ViewHolder helper, ExpEquipment item) {
        TextView tvName = helper.getView(R.id.tv_prepare_name);
        tvName.setText(item.getEquipmentName());
    }

}
