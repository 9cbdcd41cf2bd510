/*
 * Builds the experiment description page from objects passed in through the fragment arguments: an
 * instruction that supplies description and theory text, plus lists of reagents, consumables,
 * equipment and reviews. onCreateView reads those arguments and fills two collapsible text blocks.
 * Each block's expand toggle is shown only when a one-time layout pass estimates more than two
 * lines of text. It then binds three grids that show the first nine entries, with a toggle to
 * reveal the rest, and a review list; tapping any entry opens a detail activity for the item at
 * that position in the full backing list.
 */
package com.lanritor.instruction;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.ExpConsumable;
import com.lanritor.bean.ExpEquipment;
import com.lanritor.bean.ExpReagent;
import com.lanritor.bean.Instruction;
import com.lanritor.bean.Review;
import com.lanritor.customview.NoScrollGridView;
import com.lanritor.customview.NoScrollListview;

import java.util.ArrayList;
import java.util.List;

/**
 * 实验描述fragment
 */
public class InstructionDescFragment extends Fragment {
    /**
     * Source of the description and theory strings; read once from the "instruction" argument and
     * also used by the layout listeners to measure text width.
     */
    private Instruction instruction;
    private TextView expDesc;
    private TextView expTheory;
    private LinearLayout llDescMore;
    private ImageView ivDescMore;
    /**
     * True while the description shows all its lines; each tap on the description toggle flips it,
     * and it picks which branch the next tap takes.
     */
    private boolean isDescOpen = false;
    private LinearLayout llTheoryMore;
    private ImageView ivTheoryMore;
    private boolean isTheoryOpen = false;

    private NoScrollGridView reagentGridView;
    private CommonAdapter<ExpReagent> adapterReagent;
    /**
     * Full reagent list. The initial empty list is replaced in onCreateView by the "reagentData"
     * argument, and grid clicks index into this list, not into the adapter's current list.
     */
    private List<ExpReagent> reagentData = new ArrayList<>();
    private NoScrollGridView consumbleGridView;
    private CommonAdapter<ExpConsumable> adapterConsumble;
    private List<ExpConsumable> consumableData = new ArrayList<>();
    private NoScrollGridView equipmentGridView;
    private CommonAdapter<ExpEquipment> adapterEquipment;
    private List<ExpEquipment> equipmentData = new ArrayList<>();

    private NoScrollListview reviewListView;
    private List<Review> reviewData = new ArrayList<>();
    private CommonAdapter<Review> reviewAdapter;

    /**
     * These three flags are read only when the matching list has more than nine entries; true
     * means the grid currently shows the whole list.
     */
    private boolean isReagentOpen = false;
    private boolean isConsumableOpen = false;
    private boolean isEquipmentOpen = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_instruction_desc, null);
        // The arguments bundle must carry all five entries under these keys as Serializable
        // values; each is cast straight to its expected type.
        reagentData = (List<ExpReagent>) getArguments().getSerializable("reagentData");
        consumableData = (List<ExpConsumable>) getArguments().getSerializable("consumableData");
        equipmentData = (List<ExpEquipment>) getArguments().getSerializable("equipmentData");
        reviewData = (List<Review>) getArguments().getSerializable("reviewData");
        instruction = (Instruction) getArguments().getSerializable("instruction");
        expDesc = (TextView) view.findViewById(R.id.tv_exp_desc);
        expTheory = (TextView) view.findViewById(R.id.tv_exp_theory);
        llDescMore = (LinearLayout) view.findViewById(R.id.ll_desc_more);
        ivDescMore = (ImageView) view.findViewById(R.id.iv_desc_more);
        // Expanding lifts the line limit and drops the ellipsis. Collapsing restores two lines
        // ending in "…", and the arrow image is swapped to match the new state.
        llDescMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isDescOpen) {
                    expDesc.setSingleLine(false);
                    expDesc.setEllipsize(null);
                    ivDescMore.setBackgroundResource(R.drawable.opentoclose);
                    isDescOpen = true;
                } else {
                    // setLines(2) fixes the height at two lines; paired with END ellipsizing, the
                    // cut-off text ends in an ellipsis.
                    expDesc.setLines(2);
                    expDesc.setEllipsize(TextUtils.TruncateAt.END);
                    ivDescMore.setBackgroundResource(R.drawable.closetoopen);
                    isDescOpen = false;
                }
            }
        });
        llTheoryMore = (LinearLayout) view.findViewById(R.id.ll_theory_more);
        ivTheoryMore = (ImageView) view.findViewById(R.id.iv_theory_more);
        // Same expand and collapse logic as the description toggle, applied to the theory text
        // with its own flag and arrow.
        llTheoryMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isTheoryOpen) {
                    expTheory.setSingleLine(false);
                    expTheory.setEllipsize(null);
                    ivTheoryMore.setBackgroundResource(R.drawable.opentoclose);
                    isTheoryOpen = true;
                } else {
                    expTheory.setLines(2);
                    expTheory.setEllipsize(TextUtils.TruncateAt.END);
                    ivTheoryMore.setBackgroundResource(R.drawable.closetoopen);
                    isTheoryOpen = false;
                }
            }
        });
        // The text is set before layout runs, so the global layout listeners below measure a view
        // that already has its final width.
        expDesc.setText(instruction.getExperimentDesc());
        expTheory.setText(instruction.getExperimentTheory());

        // 实验描述
        expDesc.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Runs after the first layout pass, when getWidth returns the real width. The listener
            // removes itself first, so the check happens only once.
            @Override
            public void onGlobalLayout() {
                // 获取到宽度后,需要删除这个监听，要不然会被多次调用
                expDesc.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // TextView的宽度
                int width = expDesc.getWidth();
                TextPaint tp = expDesc.getPaint();
                // 计算这个字符串占的 宽
                float textWidthF = tp.measureText(instruction.getExperimentDesc());
                // Estimates lines by dividing the unwrapped text width by the view width, then
                // adding one. For example, 950 px of text in a 400 px view gives 950/400 = 2.375,
                // truncated to 2, plus 1 = 3, so the toggle is shown. It ignores word wrapping, so
                // the count is only an approximation.
                int textLine = (int) (textWidthF / width) + 1;
                // The toggle appears only for text estimated above two lines, matching the
                // two-line collapsed height.
                if (textLine > 2) {
                    llDescMore.setVisibility(View.VISIBLE);
                } else {
                    llDescMore.setVisibility(View.GONE);
                }
            }
        });
        // 实验理论
        expTheory.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 获取到宽度后,需要删除这个监听，要不然会被多次调用
                expTheory.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // TextView的宽度
                int width = expTheory.getWidth();
                TextPaint tp = expTheory.getPaint();
                // 计算这个字符串占的 宽
                float textWidthF = tp.measureText(instruction.getExperimentTheory());
                // Same estimate as for the description: for example, 700 px of text in a 400 px
                // view gives 1 + 1 = 2 lines, so the theory toggle stays hidden.
                int textLine = (int) (textWidthF / width) + 1;
                if (textLine > 2) {
                    llTheoryMore.setVisibility(View.VISIBLE);
                } else {
                    llTheoryMore.setVisibility(View.GONE);
                }
            }
        });

        /* 试剂列表功能实现 */
        final LinearLayout llHandleReagent = (LinearLayout) view.findViewById(R.id.ll_hanlde_reagent);
        final ImageView ivHandleReagent = (ImageView) view.findViewById(R.id.iv_handle_reagent);
        reagentGridView = (NoScrollGridView) view.findViewById(R.id.gv_reagent);
        // With more than nine reagents the grid starts collapsed on a fresh list of the first
        // nine; the full list is swapped in only when the toggle is tapped.
        if (reagentData.size() > 9) {
            List<ExpReagent> curReagentData = new ArrayList<>();
            for (int i = 0; i < 9; i++) {
                curReagentData.add(reagentData.get(i));
            }
            adapterReagent = new CommonAdapter<ExpReagent>(getActivity(), curReagentData, R.layout.item_gv_reagent) {
                @Override
                public void convert(ViewHolder helper, ExpReagent item, int position) {
                    initReagentListItem(helper, item);
                }
            };
            // The toggle row is made visible only in this branch, where there is something to
            // expand.
            llHandleReagent.setVisibility(View.VISIBLE);
            llHandleReagent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isReagentOpen) {
                        // A new nine-item list is built on every collapse, so the adapter never
                        // holds a sublist view of reagentData.
                        List<ExpReagent> curReagentData = new ArrayList<>();
                        for (int i = 0; i < 9; i++) {
                            curReagentData.add(reagentData.get(i));
                        }
                        adapterReagent.setItems(curReagentData);
                        isReagentOpen = false;
                        ivHandleReagent.setBackgroundResource(R.drawable.to_open_process);
                    } else {
                        // Expanding hands the adapter the full argument list itself, not a copy.
                        adapterReagent.setItems(reagentData);
                        isReagentOpen = true;
                        ivHandleReagent.setBackgroundResource(R.drawable.to_close_process);
                    }
                }
            });
        } else {
            ivHandleReagent.setVisibility(View.GONE);
            adapterReagent = new CommonAdapter<ExpReagent>(getActivity(), reagentData, R.layout.item_gv_reagent) {
                @Override
                public void convert(ViewHolder helper, ExpReagent item, int position) {
                    initReagentListItem(helper, item);
                }
            };
        }
        // The position is looked up in the full reagentData. In the collapsed state the grid shows
        // entries 0 to 8, so these positions still match the same items.
        reagentGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The detail screen receives two IDs and no reagent object: the instruction ID and
                // the reagent ID.
                ExpReagent item = reagentData.get(position);
                Intent intent = new Intent(getActivity(), ReagentDetailActivity.class);
                intent.putExtra("expInstructionID", item.getExpInstructionID());
                intent.putExtra("reagentID", item.getReagentID());
                startActivity(intent);
            }
        });
        // The adapter was chosen above by list size, so the grid starts either collapsed to nine
        // items or showing all of them.
        reagentGridView.setAdapter(adapterReagent);

        /* 耗材列表功能实现 */
        final LinearLayout llhandleConsumable = (LinearLayout) view.findViewById(R.id.ll_hanlde_consumable);
        final ImageView ivHandleConsumable = (ImageView) view.findViewById(R.id.iv_handle_consumable);
        consumbleGridView = (NoScrollGridView) view.findViewById(R.id.gv_consumble);
        // Consumables follow the same nine-item collapse pattern as reagents, with their own flag
        // and arrow image.
        if (consumableData.size() > 9) {
            List<ExpConsumable> curConsumableData = new ArrayList<>();
            for (int i = 0; i < 9; i++) {
                curConsumableData.add(consumableData.get(i));
            }

            adapterConsumble = new CommonAdapter<ExpConsumable>(getActivity(), curConsumableData, R.layout.item_gv_reagent) {
                @Override
                public void convert(ViewHolder helper, ExpConsumable item, int position) {
                    initConsumbleListItem(helper, item);
                }
            };
            llhandleConsumable.setVisibility(View.VISIBLE);
            llhandleConsumable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When open, a tap rebuilds a list of the first nine items and shows the
                    // open-arrow image again.
                    if (isConsumableOpen) {
                        List<ExpConsumable> curConsumableData = new ArrayList<>();
                        for (int i = 0; i < 9; i++) {
                            curConsumableData.add(consumableData.get(i));
                        }
                        adapterConsumble.setItems(curConsumableData);
                        isConsumableOpen = false;
                        ivHandleConsumable.setBackgroundResource(R.drawable.to_open_process);
                    } else {
                        adapterConsumble.setItems(consumableData);
                        isConsumableOpen = true;
                        ivHandleConsumable.setBackgroundResource(R.drawable.to_close_process);
                    }
                }
            });
        } else {
            // Nine or fewer consumables: the toggle row is hidden and the grid binds the full list
            // directly.
            llhandleConsumable.setVisibility(View.GONE);
            adapterConsumble = new CommonAdapter<ExpConsumable>(getActivity(), consumableData, R.layout.item_gv_reagent) {
                @Override
                public void convert(ViewHolder helper, ExpConsumable item, int position) {
                    initConsumbleListItem(helper, item);
                }
            };

        }
        consumbleGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map into the full consumable list, which is valid in both the
                // collapsed and expanded states.
                ExpConsumable item = consumableData.get(position);
                Intent intent = new Intent(getActivity(), ComsumableDetailActivity.class);
                intent.putExtra("name", item.getConsumableName());
                intent.putExtra("factory", item.getConsumableFactory());
                // Concatenating with "" turns the count into a String extra, so the detail
                // activity receives it as text rather than as a number.
                intent.putExtra("amount", item.getConsumableCount() + "");
                intent.putExtra("spec", item.getConsumableType());
                startActivity(intent);
            }
        });
        consumbleGridView.setAdapter(adapterConsumble);

        /* 设备列表功能实现 */
        final LinearLayout llHandleEquipment = (LinearLayout) view.findViewById(R.id.ll_hanlde_equipment);
        final ImageView ivHandleEquipment = (ImageView) view.findViewById(R.id.iv_handle_equipment);
        equipmentGridView = (NoScrollGridView) view.findViewById(R.id.gv_equipment);
        // Equipment uses the same nine-item threshold. Its entries also reuse the reagent cell
        // layout and its tv_reagent_name text view.
        if (equipmentData.size() > 9) {
            List<ExpEquipment> curEquipmentData = new ArrayList<>();
            for (int i = 0; i < 9; i++) {
                curEquipmentData.add(equipmentData.get(i));
            }
            adapterEquipment = new CommonAdapter<ExpEquipment>(getActivity(), curEquipmentData, R.layout.item_gv_reagent) {
                @Override
                public void convert(ViewHolder helper, ExpEquipment item, int position) {
                    initEquipmentListItem(helper, item);
                }
            };
            llHandleEquipment.setVisibility(View.VISIBLE);
            llHandleEquipment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isEquipmentOpen) {
                        List<ExpEquipment> curEquipmentData = new ArrayList<>();
                        for (int i = 0; i < 9; i++) {
                            curEquipmentData.add(equipmentData.get(i));
                        }
                        adapterEquipment.setItems(curEquipmentData);
                        isEquipmentOpen = false;
                        ivHandleEquipment.setBackgroundResource(R.drawable.to_open_process);
                    } else {
                        adapterEquipment.setItems(equipmentData);
                        isEquipmentOpen = true;
                        ivHandleEquipment.setBackgroundResource(R.drawable.to_close_process);
                    }
                }
            });
        } else {
            llHandleEquipment.setVisibility(View.GONE);
            adapterEquipment = new CommonAdapter<ExpEquipment>(getActivity(), equipmentData, R.layout.item_gv_reagent) {
                @Override
                public void convert(ViewHolder helper, ExpEquipment item, int position) {
                    initEquipmentListItem(helper, item);
                }
            };
        }
        equipmentGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the name and factory are passed; the equipment detail screen receives no
                // ID.
                ExpEquipment item = equipmentData.get(position);
                Intent intent = new Intent(getActivity(), EquipmentDetailActivity.class);
                intent.putExtra("name", item.getEquipmentName());
                intent.putExtra("factory", item.getEquipmentFactory());
                startActivity(intent);
            }
        });
        equipmentGridView.setAdapter(adapterEquipment);

        /* 评论部分功能实现 */
        reviewListView = (NoScrollListview) view.findViewById(R.id.lv_review);
        // Reviews are never truncated; every entry in reviewData is bound at once.
        reviewAdapter = new CommonAdapter<Review>(getActivity(), reviewData, R.layout.item_list_review) {
            @Override
            public void convert(ViewHolder helper, Review item, int position) {
                initReviewListItem(helper, item, position);
            }
        };
        reviewListView.setAdapter(reviewAdapter);
        reviewListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Intent intent = new Intent(getActivity(), ReviewPreviewActivity.class);
                // The review is identified to the preview screen by its expReviewID, taken from
                // reviewData at the tapped position.
                intent.putExtra("expReviewID", reviewData.get(position).getExpReviewID());
                startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Fills one review row with the nickname and score, then alternates the background colour by
     * row position.
     */
    private void initReviewListItem(ViewHolder helper, Review item, int position) {
        TextView name = helper.getView(R.id.name);
        name.setText(item.getNickName());
        RatingBar ratingBar = helper.getView(R.id.ratingBar);
        ratingBar.setRating(item.getExpScore());
        // Even positions get the tinted colour and odd positions are made transparent. Both
        // branches are needed because a recycled row must drop a colour it was given at an earlier
        // position.
        if (position % 2 == 0) {
            helper.getConvertView().setBackgroundResource(R.color.review_list_bg);
        } else {
            helper.getConvertView().setBackgroundResource(R.color.transparent);
        }
    }

    /**
     * Shows the reagent name with leading and trailing whitespace trimmed.
     */
    private void initReagentListItem(ViewHolder helper, ExpReagent item) {
        TextView name = helper.getView(R.id.tv_reagent_name);
        name.setText(item.getReagentName().trim());
    }

    /**
     * Consumable cells share the reagent layout, so the name goes into the same tv_reagent_name
     * view.
     */
    private void initConsumbleListItem(ViewHolder helper, ExpConsumable item) {
        TextView name = helper.getView(R.id.tv_reagent_name);
        name.setText(item.getConsumableName().trim());
    }

    /**
     * Equipment cells also reuse the reagent layout and its name view; the name is trimmed before
     * display.
     */
    private void initEquipmentListItem(ViewHolder helper, ExpEquipment item) {
        TextView name = helper.getView(R.id.tv_reagent_name);
        name.setText(item.getEquipmentName().trim());
    }
}
