/*
 * Builds a matching exercise in which options in several columns are joined by lines. The
 * constructor turns each accessory's option list into one row, keeps the first column in order,
 * and reorders every later column through OptionUtil.sortOptionList using a number derived from
 * upd that grows by one per column. It then lays the items out row-major in a RecyclerView grid.
 * Tapping items in adjacent columns selects them and hands each pair's edge points to
 * DrawLineView, which keeps the lines as the answer. Once the grid reports its measured size, the
 * review types draw stored or correct lines from item positions, and getUserAnswer, isHaveReply
 * and isUserAnswerRight read the lines back.
 */
package cn.dorvemex.exerciseanalysis.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.dorvemex.exerciseanalysis.R;
import cn.dorvemex.exerciseanalysis.bean.DrawPointBean;
import cn.dorvemex.exerciseanalysis.bean.MatchingBean;
import cn.dorvemex.exerciseanalysis.bean.OptionBean;
import cn.dorvemex.exerciseanalysis.bean.RecordBean;
import cn.dorvemex.exerciseanalysis.bean.TableBean;
import cn.dorvemex.exerciseanalysis.common.OptionUtil;
import cn.dorvemex.exerciseanalysis.entity.EBagQuestion;
import cn.dorvemex.exerciseanalysis.parser.Parser;
import cn.dorvemex.exerciseanalysis.widget.recycler.CustomGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 连连看
 */
public class ExerciseMatchingView {

    private static final String TAG = "ExerciseMatchingView";

    private Context context;
    //根布局
    private View rootView;
    //绘制线的view
    private DrawLineView drawLineView;
    //recycleView
    private MatchRecycleView recyclerView;

    //有n列，每列有m个选项
    private int columnNum;
    /**
     * rowNum is derived as originData.size() / columnNum, so it assumes every accessory
     * contributed exactly columnNum options; together the two counts drive the index rule position
     * = row * columnNum + column used throughout.
     */
    private int rowNum;
    //原始顺序
    private List<OptionBean> originData;
    //打乱的顺序
    private List<OptionBean> sortData;
    //列表数据适配器
    private MatchAdapter adapter;
    //用户的答案(显示用户答案时使用)
    private List<MatchingBean> userData;

    /**
     * Display modes chosen by the constructor's type argument; TYPE_NORMAL, like any other value,
     * leaves the grid interactive, while the other two lock selection and draw lines once the grid
     * is measured.
     */
    public static final int TYPE_NORMAL = 0;//正常
    public static final int TYPE_USER_ANSWER = 1;//显示用户答案
    public static final int TYPE_CORRECT_ANSWER = 2;//显示正确答案

    /**
     * accessoryBeanList supplies one row per accessory, and that accessory's options are the row's
     * cells; upd decides how the later columns are reordered, and type selects the display mode.
     * At least one accessory must have a non-empty option list, because rowNum divides by
     * columnNum. The root view is inflated without a parent, so the caller attaches getView()
     * itself.
     */
    public ExerciseMatchingView(Context context, List<EBagQuestion.AccessoryBean> accessoryBeanList, int upd, final int type) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_matching_view, null);

        originData = new ArrayList<>();
        sortData = new ArrayList<>();
        //handle original data
        if (accessoryBeanList != null) {
            // Row index i follows accessory order; an accessory with a null option list adds no
            // cells, yet later accessories still record their own index i as the row.
            for (int i = 0; i < accessoryBeanList.size(); i++) {
                EBagQuestion.AccessoryBean accessoryBean = accessoryBeanList.get(i);
                List<String> options = accessoryBean.getOptions();
                if (options != null) {
                    // columnNum is overwritten for each accessory that has options, so the last
                    // non-null option list decides the column count.
                    columnNum = options.size();
                    for (int j = 0; j < options.size(); j++) {
                        String option = options.get(j);
                        OptionBean optionBean = new OptionBean();
                        optionBean.setContent(option);
                        //记录原始行列位置
                        optionBean.setTableBean(new TableBean(i, j));
                        originData.add(optionBean);
                    }
                }
            }
        }
        rowNum = originData.size() / columnNum;
        //handle sort data
        int upds = OptionUtil.getReduceId(upd) - 1;

        // optionBeans collects the grid column by column: column j fills indices j * rowNum to j *
        // rowNum + rowNum - 1. Column 0 keeps accessory order, and column j >= 1 is reordered with
        // OptionUtil.getReduceId(upd) - 1 + j, so column 1 uses getReduceId(upd) itself, column 2
        // one more, and so on. Items only move within their own column, so an item's TableBean
        // column always equals the grid column it is shown in.
        List<OptionBean> optionBeans = new ArrayList<>();
        for (int j = 0; j < columnNum; j++) {
            List<OptionBean> oneColumns = new ArrayList<>();
            for (int i = 0; i <rowNum ; i++) {
                // Reads the cell at row i, column j from the row-major originData; with 3 columns,
                // row 2 column 1 is index 2 * 3 + 1 = 7.
                OptionBean temp = originData.get(i * columnNum + j);
                oneColumns.add(temp);
            }
            if(j == 0){//如果是第一列，正常取
                optionBeans.addAll(oneColumns);
            }else{//其他的列按规则打乱
                upds += 1;
                List<OptionBean> reOptions = OptionUtil.sortOptionList(upds, oneColumns);
                optionBeans.addAll(reOptions);
            }
        }

        // Transposes the column-major list back to row-major order for the adapter. With rowNum 3
        // and columnNum 2, optionBeans holds [a0, a1, a2, b0, b1, b2] and sortData becomes [a0,
        // b0, a1, b1, a2, b2], so adapter position p lies in grid row p / 2 and column p % 2.
        for (int r = 0; r < rowNum; r++) {
            for (int c = 0; c < columnNum; c++) {
                sortData.add(optionBeans.get(c * rowNum + r));
            }
        }


        // initView reads columnNum and sortData, so it must run after both are built.
        initView(type);
    }

    /**
     * Wires the line view and the grid together: the grid gets columnNum spans and pixel spacing,
     * the adapter shows sortData, and item clicks drive selection and line drawing. Item positions
     * only become usable once the grid has been measured, so gravity adjustment and review-mode
     * drawing wait for the measure callback instead of running here.
     */
    private void initView(final int type) {
        drawLineView = (DrawLineView) rootView.findViewById(R.id.match_draw_line_view);
        recyclerView = (MatchRecycleView) rootView.findViewById(R.id.match_recycle_view);
        recyclerView.setMeasureListener(new MatchRecycleView.OnMeasureListener() {
            @Override
            public void onMeasure(int width, int height) {
                //处理文本显示位置
                handleTextGravity();

                // Only the two review types lock selection and draw stored lines; TYPE_NORMAL
                // matches no case and leaves the grid interactive.
                switch (type) {
                    case ExerciseMatchingView.TYPE_USER_ANSWER:
                        setSelectEnable(false);
                        showUserResult();
                        break;
                    case ExerciseMatchingView.TYPE_CORRECT_ANSWER:
                        setSelectEnable(false);
                        showCorrectResult();
                        break;
                }
            }
        });
        // CustomGridLayoutManager gets columnNum spans, so each grid row holds exactly one row of
        // options.
        recyclerView.setLayoutManager(new CustomGridLayoutManager(context, columnNum));
        recyclerView.addItemDecoration(new SpaceItemDecoration(columnNum));
        adapter = new MatchAdapter(context, sortData, columnNum);
        adapter.setOnItemClickListener(new MatchAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int position) {
                // Grid position p sits in column p % columnNum; with 3 columns, position 7 is in
                // column 1. The handler first makes the clicked item the only selected one in its
                // column, then joins it with a pending selection in the column directly to the
                // left or right, and finally clears columns further away.
                int column = position % columnNum;

                PointF selectedLeftPoint = null;//当前选中的Item左侧坐标
                PointF selectedRightPoint = null;//当前选中item的右侧坐标


                //选中当前item，同列其他item设置为未选中状态
                for (int i = column; i < adapter.getItemCount(); i += columnNum) {
                    // The child index is taken to equal the adapter position, which holds only
                    // when every item is attached as a child in order.
                    View item = recyclerView.getChildAt(i);
                    MatchAdapter.MatchHolder matchHolder = (MatchAdapter.MatchHolder) recyclerView.getChildViewHolder(item);

                    if(i == position){
                        matchHolder.textView.setSelected(true);
                        // Both vertical midpoints of the clicked item are kept: the left edge is
                        // used when joining to the left column, the right edge when joining to the
                        // right column.
                        selectedRightPoint = new PointF(item.getX() + item.getWidth(), item.getY() + item.getHeight() / 2);
                        selectedLeftPoint = new PointF(item.getX(), item.getY() + item.getHeight() / 2);
                    }else{
                        matchHolder.textView.setSelected(false);
                    }

                }

                //相邻列有选中项时连线，并取消选中状态
                int leftColumn = column - 1;//左侧column
                int rightColumn = column + 1;//右侧column

                // A selected item in the left neighbour completes a pair. Both columns are cleared
                // so the next pair starts fresh, and the line runs from the neighbour's right edge
                // to the clicked item's left edge. The loop stops at the first selected item,
                // since this handler leaves at most one selected item per column.
                if(leftColumn >= 0){
                    for (int leftPos = leftColumn; leftPos <adapter.getItemCount() ; leftPos+=columnNum) {
                        View leftItem = recyclerView.getChildAt(leftPos);
                        MatchAdapter.MatchHolder matchHolder = (MatchAdapter.MatchHolder)recyclerView.getChildViewHolder(leftItem);
                        if(matchHolder.textView.isSelected()){
                            //取消其他未选中
                            setItemColumnSelect(leftColumn, false);
                            setItemColumnSelect(column, false);

                            //画线
                            PointF otherPoint = new PointF(leftItem.getX() + leftItem.getWidth(), leftItem.getY() + leftItem.getHeight() / 2);
                            if(selectedLeftPoint != null){
                                //数据
                                OptionBean optionBean = adapter.getItem(position);//当前条目
                                DrawPointBean selPointBean = new DrawPointBean(selectedLeftPoint, optionBean.getTableBean());

                                OptionBean otherOptionBean = adapter.getItem(leftPos);
                                DrawPointBean otherPointBean = new DrawPointBean(otherPoint, otherOptionBean.getTableBean());

                                //对调一下顺序
                                DrawPointBean startPoint;
                                DrawPointBean endPoint;
                                // Orders the pair by original column so a stored line always
                                // starts in the lower column; here the neighbour's column is one
                                // less than the clicked one, so the neighbour becomes the start
                                // point.
                                if(selPointBean.getTableBean().getColumn() <= otherPointBean.getTableBean().getColumn()){
                                    startPoint = selPointBean;
                                    endPoint = otherPointBean;
                                }else {
                                    startPoint = otherPointBean;
                                    endPoint = selPointBean;
                                }
                                drawLineView.addPoint(startPoint, endPoint);
                            }
                            break;
                        }
                    }

                }

                // Mirror of the left-hand case: the line starts at the clicked item's right edge
                // and ends at the right neighbour's left edge.
                if(rightColumn < columnNum){
                    for (int rightPos = rightColumn; rightPos <adapter.getItemCount() ; rightPos+=columnNum) {
                        View rightItem = recyclerView.getChildAt(rightPos);
                        MatchAdapter.MatchHolder matchHolder = (MatchAdapter.MatchHolder)recyclerView.getChildViewHolder(rightItem);
                        if(matchHolder.textView.isSelected()){
                            //取消其他未选中
                            setItemColumnSelect(rightColumn, false);
                            setItemColumnSelect(column, false);

                            //画线
                            PointF otherPoint = new PointF(rightItem.getX(), rightItem.getY() + rightItem.getHeight() / 2);
                            if(selectedRightPoint != null){
                                //数据
                                OptionBean optionBean = adapter.getItem(position);//当前条目
                                DrawPointBean selPointBean = new DrawPointBean(selectedRightPoint, optionBean.getTableBean());

                                OptionBean otherOptionBean = adapter.getItem(rightPos);
                                DrawPointBean otherPointBean = new DrawPointBean(otherPoint, otherOptionBean.getTableBean());

                                //对调一下顺序
                                DrawPointBean startPoint;
                                DrawPointBean endPoint;
                                // The clicked item's column is one less than the neighbour's, so
                                // the comparison keeps the clicked item as the start point.
                                if(selPointBean.getTableBean().getColumn() <= otherPointBean.getTableBean().getColumn()){
                                    startPoint = selPointBean;
                                    endPoint = otherPointBean;
                                }else {
                                    startPoint = otherPointBean;
                                    endPoint = selPointBean;
                                }
                                drawLineView.addPoint(startPoint, endPoint);
                            }
                            break;
                        }
                    }

                }

                // Selections more than one column away are dropped, so a pending selection
                // survives only next to the clicked column. With 4 columns and a click in column
                // 0, columns 2 and 3 are cleared.
                for (int j = leftColumn - 1; j >= 0; j--) {//将左侧的全部置为未选
                    setItemColumnSelect(j, false);
                }

                for (int j = rightColumn + 1; j < columnNum; j++) {//将右侧全部置为未选
                    setItemColumnSelect(j, false);
                }

            }
        });
        recyclerView.setAdapter(adapter);

        // Requests a measure pass with a 0 spec, which encodes MeasureSpec.UNSPECIFIED with size
        // 0, so the grid sizes itself without a parent constraint.
        recyclerView.measure(0, 0);

    }

    /**
     * 设置某一列所有项选中或不选中
     */
    private void setItemColumnSelect(int startPosition, boolean isSelect){
        // startPosition is a column index: positions startPosition, startPosition + columnNum and
        // so on cover that column. Items that are not attached as children are skipped instead of
        // failing.
        if(adapter != null){
            for (int i = startPosition; i <adapter.getItemCount() ; i+= columnNum) {
                View item = recyclerView.getChildAt(i);
                if(item != null){
                    MatchAdapter.MatchHolder matchHolder = (MatchAdapter.MatchHolder)recyclerView.getChildViewHolder(item);
                    if(matchHolder != null && matchHolder.textView != null){
                        matchHolder.textView.setSelected(isSelect);
                    }
                }
            }
        }
    }


    /**
     * Binds sortData to grid cells, renders each option's content through Parser, and reports taps
     * by adapter position to OnItemClickListener.
     */
    public static class MatchAdapter extends RecyclerView.Adapter<MatchAdapter.MatchHolder>{

        private Context context;
        private List<OptionBean> data;
        private int columnNumber;

        public MatchAdapter(Context context, List<OptionBean> data, int columnNumber){
            this.context = context;
            this.data = data;
            this.columnNumber = columnNumber;
        }

        private OnItemClickListener onItemClickListener;

        public interface OnItemClickListener{
            void onItemClick(int position);
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        @Override
        public MatchAdapter.MatchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MatchHolder(LayoutInflater.from(context).inflate(R.layout.item_match_viewholder, parent, false));
        }

        /**
         * Positions outside data leave the holder untouched, so a recycled holder keeps whatever
         * it showed before.
         */
        @Override
        public void onBindViewHolder(MatchAdapter.MatchHolder holder, final int position) {
            if(data == null || data.size() <= position){
                return;
            }
            holder.textView.setTag(position);
            // The listener captures the bound position, which the click handler turns into row and
            // column using columnNum.
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemClickListener != null){
                        onItemClickListener.onItemClick(position);
                    }
                }
            });
            Parser.parse(holder.textView, data.get(position).getContent());
            // The width limit passed to handleOptionText shrinks as columns are added: 400 for two
            // columns, 300 for three, and 150 for any other count.
            int maxWidth = 150;
            if(columnNumber == 2){
                maxWidth = 400;
            }else if(columnNumber == 3){
                maxWidth = 300;
            }
            // The text set by Parser is reprocessed by OptionUtil.handleOptionText; if that
            // returns an empty result, the parsed text stays as it is.
            SpannableStringBuilder spannableStringBuilder = OptionUtil.handleOptionText((holder.textView).getText(), maxWidth, 270);
            if(!TextUtils.isEmpty(spannableStringBuilder)){
                holder.textView.setText(spannableStringBuilder);
            }
        }

        @Override
        public int getItemCount() {
            return data == null ? 0 : data.size();
        }

        /**
         * Holds the option text view whose selected state marks a pending choice in its column.
         */
        protected static class MatchHolder extends RecyclerView.ViewHolder{
            ExerciseTextView textView;
            public MatchHolder(View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.tv_match_content);
            }
        }

        /**
         * Returns null for positions at or beyond data.size(); the click handler and
         * showCorrectResult dereference the result directly, so they only pass positions below the
         * item count.
         */
        public OptionBean getItem(int position){
            if(data == null || data.size() <= position){
                return null;
            }

            return data.get(position);
        }
    }

    /**
     * Gives each cell pixel offsets by its column position p % column, with 7 px above and below
     * every cell. For two columns the left cell gets 140 px on its right and the right cell 140 px
     * on its left, so neighbouring cells are 280 px apart; three and four columns use 50 and 30 px
     * per side, giving 100 and 60 px gaps. Other column counts put 50 px on the right of every
     * cell.
     */
    private static class SpaceItemDecoration extends RecyclerView.ItemDecoration{
        private int column;
        public SpaceItemDecoration(int column) {
            this.column = column;
        }

        @Override
        public void getItemOffsets(Rect outRect, int position, RecyclerView parent) {
            if(this.column == 2){
                Rect leftRect = new Rect(0, 7, 140, 7);//左侧item
                Rect rightRect = new Rect(140, 7, 3, 7);//右测item
                if(position % this.column == 0){
                    outRect.set(leftRect);
                }else {
                    outRect.set(rightRect);
                }
            }else if(this.column == 3){
                Rect leftRect = new Rect(0, 7, 50, 7);//左侧item
                Rect middleRect = new Rect(50, 7, 50, 7);
                Rect rightRect = new Rect(50, 7, 3, 7);//右测item
                if(position % this.column == 0){
                    outRect.set(leftRect);
                }else if(position % this.column == 1) {
                    outRect.set(middleRect);
                }else{
                    outRect.set(rightRect);
                }
            }else if(this.column == 4){
                Rect leftRect = new Rect(0, 7, 30, 7);//左侧item
                Rect middleRect = new Rect(30, 7, 30, 7);
                Rect rightRect = new Rect(30, 7, 3, 7);//右测item
                if(position % this.column == 0){
                    outRect.set(leftRect);
                }else if(position % this.column == 1 || position % this.column == 2) {
                    outRect.set(middleRect);
                }else if(position % this.column == 3){
                    outRect.set(rightRect);
                }
            }else{
                Rect unknownRect = new Rect(0, 7, 50, 7);
                outRect.set(unknownRect);
            }
        }
    }

    /**
     * Holds original rows, compared against TableBean rows in accessory order. showUserResult
     * reads it only when the measure callback fires in TYPE_USER_ANSWER mode, so it has to be set
     * before that.
     */
    public void setUserData(List<MatchingBean> userData) {
        this.userData = userData;
    }

    /**
     * 显示用户答案
     */
    private void showUserResult(){
        // Rebuilds the user's lines from userData. Each MatchingBean names one original row per
        // column: left for column 0, then right, right1 and right2 for columns 1 to 3. The
        // matching grid items are found by scanning sortData for the TableBean with that row and
        // column. Only 2, 3 and 4 columns are handled; other counts draw nothing.
        if(drawLineView == null){
            return;
        }
        if(userData == null || userData.size() == 0){
            Log.d(TAG, "userData is empty.");
            return;
        }
        //根据每一个matchBean需求选出列表中有的行和列
        List<RecordBean> recordBeans = new ArrayList<>();
        if(columnNum == 2){
            for (int i = 0; i < userData.size(); i++) {
                MatchingBean matchingBean = userData.get(i);
                int left = matchingBean.getLeft();
                int right = matchingBean.getRight();
                DrawPointBean startPoint = null, endPoint = null;
                for (int j = 0; j < sortData.size(); j++) {
                    OptionBean optionBean = sortData.get(j);
                    TableBean tableBean = optionBean.getTableBean();
                    // Column 0 contributes its right edge and column 1 its left edge, matching the
                    // points used during interactive selection. The scan stops once both ends are
                    // found, and a MatchingBean whose rows are not present produces no line.
                    if(tableBean.getRow() == left && tableBean.getColumn() == 0){//左侧的点
                        View ce = recyclerView.getChildAt(j);
                        startPoint = new DrawPointBean(new PointF(ce.getX() + ce.getWidth(), ce.getY() + ce.getHeight() / 2), tableBean);
                    }
                    if(tableBean.getRow() == right && tableBean.getColumn() == 1){
                        View ce = recyclerView.getChildAt(j);
                        endPoint = new DrawPointBean(new PointF(ce.getX(), ce.getY() + ce.getHeight() / 2), tableBean);
                    }
                    if(startPoint != null && endPoint != null){
                        break;
                    }
                }
                if(startPoint != null && endPoint != null){
                    recordBeans.add(new RecordBean(startPoint, endPoint));
                }

            }
            drawLineView.setRecordList(recordBeans);
        }else if(columnNum == 3){//三列
            // With three columns each MatchingBean yields up to two lines, column 0 to 1 and
            // column 1 to 2, and the middle item supplies both a left-edge and a right-edge point.
            for (int i = 0; i < userData.size(); i++) {
                MatchingBean matchingBean = userData.get(i);
                int left = matchingBean.getLeft();
                int right = matchingBean.getRight();
                int right1 = matchingBean.getRight1();
                DrawPointBean point1 = null, point2 = null, point3 = null, point4 = null;
                for (int j = 0; j < sortData.size(); j++) {
                    OptionBean optionBean = sortData.get(j);
                    TableBean tableBean = optionBean.getTableBean();
                    if(tableBean.getRow() == left && tableBean.getColumn() == 0){//左侧的点
                        View ce = recyclerView.getChildAt(j);
                        point1 = new DrawPointBean(new PointF(ce.getX() + ce.getWidth(), ce.getY() + ce.getHeight() / 2), tableBean);
                    }
                    if(tableBean.getRow() == right && tableBean.getColumn() == 1){
                        View ce = recyclerView.getChildAt(j);
                        point2 = new DrawPointBean(new PointF(ce.getX(), ce.getY() + ce.getHeight() / 2), tableBean);
                        point3 = new DrawPointBean(new PointF(ce.getX() + ce.getWidth(), ce.getY() + ce.getHeight() / 2), tableBean);
                    }
                    if(tableBean.getRow() == right1 && tableBean.getColumn() == 2){
                        View ce = recyclerView.getChildAt(j);
                        point4 = new DrawPointBean(new PointF(ce.getX(), ce.getY() + ce.getHeight() / 2), tableBean);


                    }
                }
                // Each segment is added on its own, so an item missing in one column drops only
                // the lines that touch it.
                if(point1 != null && point2 != null){
                    recordBeans.add(new RecordBean(point1, point2));
                }
                if(point3 != null && point4 != null){
                    recordBeans.add(new RecordBean(point3, point4));
                }

            }
            drawLineView.setRecordList(recordBeans);
        }else if(columnNum == 4){//四列
            // Four columns give up to three segments per MatchingBean, chained through the right
            // edges of the items in columns 1 and 2.
            for (int i = 0; i < userData.size(); i++) {
                MatchingBean matchingBean = userData.get(i);
                int left = matchingBean.getLeft();
                int right = matchingBean.getRight();
                int right1 = matchingBean.getRight1();
                int right2 = matchingBean.getRight2();
                DrawPointBean point1 = null, point2 = null, point3 = null, point4 = null, point5 = null, point6 = null;
                for (int j = 0; j < sortData.size(); j++) {
                    OptionBean optionBean = sortData.get(j);
                    TableBean tableBean = optionBean.getTableBean();
                    if(tableBean.getRow() == left && tableBean.getColumn() == 0){//左侧的点
                        View ce = recyclerView.getChildAt(j);
                        point1 = new DrawPointBean(new PointF(ce.getX() + ce.getWidth(), ce.getY() + ce.getHeight() / 2), tableBean);
                    }
                    if(tableBean.getRow() == right && tableBean.getColumn() == 1){
                        View ce = recyclerView.getChildAt(j);
                        point2 = new DrawPointBean(new PointF(ce.getX(), ce.getY() + ce.getHeight() / 2), tableBean);
                        point3 = new DrawPointBean(new PointF(ce.getX() + ce.getWidth(), ce.getY() + ce.getHeight() / 2), tableBean);
                    }
                    if(tableBean.getRow() == right1 && tableBean.getColumn() == 2){
                        View ce = recyclerView.getChildAt(j);
                        point4 = new DrawPointBean(new PointF(ce.getX(), ce.getY() + ce.getHeight() / 2), tableBean);
                        point5 = new DrawPointBean(new PointF(ce.getX() + ce.getWidth(), ce.getY() + ce.getHeight() / 2), tableBean);
                    }
                    if(tableBean.getRow() == right2 && tableBean.getColumn() == 3){
                        View ce = recyclerView.getChildAt(j);
                        point6 = new DrawPointBean(new PointF(ce.getX(), ce.getY() + ce.getHeight() / 2), tableBean);
                    }
                }
                if(point1 != null && point2 != null){
                    recordBeans.add(new RecordBean(point1, point2));
                }
                if(point3 != null && point4 != null){
                    recordBeans.add(new RecordBean(point3, point4));
                }
                if(point5 != null && point6 != null){
                    recordBeans.add(new RecordBean(point5, point6));
                }
            }
            drawLineView.setRecordList(recordBeans);
        }
    }

    /**
     * 显示正确答案
     */
    private void showCorrectResult(){
        // Draws the answer key, where a correct line joins items that share the same original row
        // in neighbouring columns. Column 0 is never reordered, so grid position i in that column
        // holds original row i / columnNum, and the later columns are searched for the item with
        // that row. Only 2, 3 and 4 columns draw anything.
        if(drawLineView == null){
            return;
        }
        List<RecordBean> recordBeans = new ArrayList<>();
        if(columnNum == 2){
            for (int i = 0; i < sortData.size(); i += columnNum) {//找最左侧的条目
                // With columnNum 2, i = 4 is grid row 2 and also original row 2, because column 0
                // keeps accessory order.
                int row = i/columnNum;
                View startChild = recyclerView.getChildAt(i);
                DrawPointBean startPoint = new DrawPointBean(new PointF(startChild.getX() + startChild.getWidth(), startChild.getY() + startChild.getHeight() / 2), adapter.getItem(i).getTableBean());

                DrawPointBean endPoint = null;
                // Positions 1, 1 + columnNum and so on form column 1; the first item whose
                // original row matches is the partner.
                for (int j = 1; j < sortData.size(); j+= columnNum) {
                    OptionBean optionBean = adapter.getItem(j);
                    TableBean tableBean = optionBean.getTableBean();
                    if(tableBean.getRow() == row){
                        View endChild = recyclerView.getChildAt(j);
                        endPoint = new DrawPointBean(new PointF(endChild.getX(), endChild.getY() + endChild.getHeight() / 2), tableBean);
                        break;
                    }
                }

                //添加到recordBeans
                if(startPoint != null && endPoint != null){
                    recordBeans.add(new RecordBean(startPoint, endPoint));
                }
            }
            drawLineView.setRecordList(recordBeans);
        }else if(columnNum == 3){
            for (int i = 0; i < sortData.size(); i += columnNum) {//找最左侧的条目
                int row = i/columnNum;
                View startChild = recyclerView.getChildAt(i);
                DrawPointBean startPoint = new DrawPointBean(new PointF(startChild.getX() + startChild.getWidth(), startChild.getY() + startChild.getHeight() / 2), adapter.getItem(i).getTableBean());

                // endPoint and endPoint1 are the left and right edges of the matching item in
                // column 1; the second segment continues from endPoint1 into column 2.
                DrawPointBean endPoint = null, endPoint1 = null, endPoint2 = null;
                for (int j = 1; j < sortData.size(); j+= columnNum) {
                    OptionBean optionBean = adapter.getItem(j);
                    TableBean tableBean = optionBean.getTableBean();
                    if(tableBean.getRow() == row){
                        View endChild = recyclerView.getChildAt(j);
                        endPoint = new DrawPointBean(new PointF(endChild.getX(), endChild.getY() + endChild.getHeight() / 2), tableBean);
                        endPoint1 = new DrawPointBean(new PointF(endChild.getX() + endChild.getWidth(), endChild.getY() + endChild.getHeight() / 2), tableBean);
                        break;
                    }
                }

                //添加到recordBeans
                if(startPoint != null && endPoint != null){
                    // The column-2 search runs only after the first segment is found, so a row
                    // that is missing from column 1 draws nothing for that row.
                    recordBeans.add(new RecordBean(startPoint, endPoint));


                    //找最右侧的条目
                    for (int j = 2; j < sortData.size(); j+= columnNum) {
                        OptionBean optionBean = adapter.getItem(j);
                        TableBean tableBean = optionBean.getTableBean();
                        if(tableBean.getRow() == row){
                            View endChild = recyclerView.getChildAt(j);
                            endPoint2 = new DrawPointBean(new PointF(endChild.getX(), endChild.getY() + endChild.getHeight() / 2), tableBean);
                            break;
                        }
                    }

                    //最后两条线添加进去
                    if(endPoint1 != null && endPoint2 != null){
                        recordBeans.add(new RecordBean(endPoint1, endPoint2));
                    }
                }
            }
            drawLineView.setRecordList(recordBeans);
        }else if(columnNum == 4){
            // Uses the same chaining as three columns, extended by a search in column 3 that is
            // attempted only when the column-1 and column-2 segments were both found.
            for (int i = 0; i < sortData.size(); i += columnNum) {//找最左侧的条目
                int row = i/columnNum;
                View startChild = recyclerView.getChildAt(i);
                DrawPointBean startPoint = new DrawPointBean(new PointF(startChild.getX() + startChild.getWidth(), startChild.getY() + startChild.getHeight() / 2), adapter.getItem(i).getTableBean());

                DrawPointBean endPoint = null, endPoint1 = null, endPoint2 = null, endPoint3 = null, endPoint4 = null;
                TableBean thirdTableBean = null;
                for (int j = 1; j < sortData.size(); j+= columnNum) {
                    OptionBean optionBean = adapter.getItem(j);
                    TableBean tableBean = optionBean.getTableBean();
                    if(tableBean.getRow() == row){
                        View endChild = recyclerView.getChildAt(j);
                        endPoint = new DrawPointBean(new PointF(endChild.getX(), endChild.getY() + endChild.getHeight() / 2), tableBean);
                        endPoint1 = new DrawPointBean(new PointF(endChild.getX() + endChild.getWidth(), endChild.getY() + endChild.getHeight() / 2), tableBean);
                        break;
                    }
                }

                //添加到recordBeans
                if(startPoint != null && endPoint != null){
                    recordBeans.add(new RecordBean(startPoint, endPoint));

                    //找第三个条目
                    for (int j = 2; j < sortData.size(); j+= columnNum) {
                        OptionBean optionBean = adapter.getItem(j);
                        TableBean tableBean = optionBean.getTableBean();
                        if(tableBean.getRow() == row){
                            View endChild = recyclerView.getChildAt(j);
                            thirdTableBean = tableBean;
                            endPoint2 = new DrawPointBean(new PointF(endChild.getX(), endChild.getY() + endChild.getHeight() / 2), tableBean);
                            endPoint3 = new DrawPointBean(new PointF(endChild.getX() + endChild.getWidth(), endChild.getY() + endChild.getHeight() / 2), tableBean);
                            break;
                        }
                    }

                    if(endPoint1 != null && endPoint2 != null){
                        recordBeans.add(new RecordBean(endPoint1, endPoint2));

                        //找最后一个条目，点沿用第三个条目的TableBean
                        for (int j = 3; j < sortData.size(); j+= columnNum) {
                            OptionBean optionBean = adapter.getItem(j);
                            TableBean tableBean = optionBean.getTableBean();
                            if(tableBean.getRow() == row){
                                View endChild = recyclerView.getChildAt(j);
                                endPoint4 = new DrawPointBean(new PointF(endChild.getX(), endChild.getY() + endChild.getHeight() / 2), thirdTableBean);
                                break;
                            }
                        }

                        if(endPoint3 != null && endPoint4 != null){
                            recordBeans.add(new RecordBean(endPoint3, endPoint4));
                        }
                    }


                }
            }
            drawLineView.setRecordList(recordBeans);
        }

    }

    /**
     * 处理文本显示的位置
     */
    private void handleTextGravity(){
        // Switches long option text to left alignment. A cell whose height fits at least two lines
        // of 28sp text, and whose text is wider than the cell minus 20 px, gets Gravity.LEFT |
        // CENTER_VERTICAL unless it contains an ImageSpan. Cells that fail any test keep the
        // gravity from their layout.
        if(recyclerView == null){
            return;
        }


        Paint paint = new Paint();
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 28, context.getResources().getDisplayMetrics()));
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Line height in pixels, rounded up from descent minus ascent of the 28sp paint.
        double textHeight = Math.ceil(fm.descent - fm.ascent);

        for (int i = 0; i < sortData.size(); i++) {
            View item = recyclerView.getChildAt(i);
            if(item == null){
                continue;
            }
            MatchAdapter.MatchHolder matchHolder = (MatchAdapter.MatchHolder) recyclerView.getChildViewHolder(item);
            if(matchHolder == null || matchHolder.textView == null){
                continue;
            }
            if(!TextUtils.isEmpty(matchHolder.textView.getText())){

                SpannableStringBuilder builder = new SpannableStringBuilder(matchHolder.textView.getText());
                ImageSpan[] imageSpans = builder.getSpans(0, builder.length(), ImageSpan.class);
                boolean isHaveImg = false;

                if(imageSpans != null && imageSpans.length > 0){
                    isHaveImg = true;
                }
                // Line spacing and padding are fixed 12 px allowances, so the test amounts to
                // height >= 2 * textHeight + 24; with a 40 px line, a cell needs at least 104 px.
                double lineSpacing = 12;
                double textViewPadding = 12;
                //能放2行，
                if(item.getHeight() - (textHeight + lineSpacing + textViewPadding)  >= textHeight){

                    // The width test measures the whole text as one line with the 28sp paint, not
                    // with the text view's own text size.
                    if(item.getWidth() - 20 < paint.measureText(matchHolder.textView.getText().toString())){
                        if(!isHaveImg){
                            //设置居左
                            matchHolder.textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        }
                    }

                }

            }
        }
    }

    /**
     * 获取用户答案
     */
    public List<MatchingBean> getUserAnswer(){
        // Converts the lines kept by DrawLineView into MatchingBean rows through OptionUtil, and
        // returns null when the line view has not been set up.
        if(drawLineView == null){
            return null;
        }
        return OptionUtil.getUserAnswer(drawLineView.getRecordList(), columnNum);
    }

    /**
     * 用户答案是否与答案一致
     * @return true：正确
     *         false：错误
     */
    public boolean isUserAnswerRight(){
        // An answer counts as right only when it is complete and every MatchingBean links the same
        // original row in every column, for example left 2, right 2, right1 2. An incomplete
        // answer returns false before any comparison.
        if(isHaveReply()){
            List<MatchingBean> userAnswer = getUserAnswer();
            if(columnNum == 2){
                for (int i = 0; i < userAnswer.size(); i++) {
                    MatchingBean matchingBean = userAnswer.get(i);
                    if(matchingBean.getLeft() != matchingBean.getRight()){
                        return false;
                    }
                }
            }else if(columnNum == 3){
                for (int i = 0; i < userAnswer.size(); i++) {
                    MatchingBean matchingBean = userAnswer.get(i);
                    if(matchingBean.getLeft() != matchingBean.getRight() || matchingBean.getLeft() != matchingBean.getRight1()){
                        return false;
                    }
                }
            }else if(columnNum == 4){
                for (int i = 0; i < userAnswer.size(); i++) {
                    MatchingBean matchingBean = userAnswer.get(i);
                    if(matchingBean.getLeft() != matchingBean.getRight() || matchingBean.getLeft() != matchingBean.getRight1()
                            || matchingBean.getLeft() != matchingBean.getRight2()){
                        return false;
                    }
                }
            }
            // Reached when no MatchingBean mismatched, which includes column counts other than 2,
            // 3 and 4, since those skip every check.
            return true;
        }
        return false;
    }

    /**
     * 是否有答案
     * @return true: 有答案
     *         false: 没有
     */
    public boolean isHaveReply(){
        if(drawLineView == null){
            return false;
        }

        // Complete means one line per row between each pair of adjacent columns, rowNum *
        // (columnNum - 1); with 4 rows and 3 columns that is 8 lines. Only the count is compared,
        // not which rows the lines join.
        return drawLineView.getRecordList() != null && drawLineView.getRecordList().size() == rowNum * (columnNum - 1);
    }

    /**
     * 是否可选中
     */
    public void setSelectEnable(boolean isEnable){
        // Enabling clears the listener and the clickable flag on the line view. Disabling installs
        // an empty click listener, which makes the line view clickable so it consumes the touches
        // it receives, and clears every column's selection so no pending choice remains.
        if(drawLineView != null){
            if(isEnable){
                drawLineView.setOnClickListener(null);
                drawLineView.setClickable(false);
            }else{
                drawLineView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                for (int i = 0; i < columnNum; i++) {
                    setItemColumnSelect(i, false);
                }
            }
        }
    }

    /**
     * The inflated root, which the caller must add to its own layout because it is inflated
     * without a parent.
     */
    public View getView() {
        return rootView;
    }
}
