/*
 * Shows search results from a list of MainUserModel as rows with no tap actions, using the same
 * two file and folder layouts and the same folder-flag rule as the browsing adapter. Data arrives
 * through notifyDataSetChanged(List), which keeps the list by reference. getItemViewType,
 * onCreateViewHolder and onBindViewHolder then pick, inflate and fill each row. Binding hides the
 * arrow in both layouts and removes the row and arrow tap handlers, and no code in this class
 * attaches handlers, so taps here reach no callback.
 */
package com.obrera.BbrDropbox.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.obrera.BbrDropbox.R;
import com.obrera.BbrDropbox.callback.ActionShowOpertionListener;
import com.obrera.BbrDropbox.model.MainUserModel;
import com.obrera.BbrDropbox.utils.FileTypeUtils;

import java.util.List;

public class RecycleAdapterforsearch extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ActionShowOpertionListener actionListener;
    private List<MainUserModel> mDataList;
    //2个Item类型
    public enum Item_Type{
        RECYCLEVIEW_ITEM_TYPE_1,
        RECYCLEVIEW_ITEM_TYPE_2,
        ;
    }

    public RecycleAdapterforsearch(Context context){
        this.context = context;
    }
    public RecycleAdapterforsearch(@NonNull ActionShowOpertionListener actionListener, Context context) {
        this.actionListener = actionListener;
        this.context = context;
    }

    //获取Item的类型
    @Override
    public int getItemViewType(int position) {
        //判断不同的Item返回不同的标志
        MainUserModel bean = mDataList.get(position);
        // A null folder and "0" both select the file layout. Every other value selects the folder
        // layout.
        if(bean.getFolder()==null||bean.getFolder().equals("0")){
            return Item_Type.RECYCLEVIEW_ITEM_TYPE_1.ordinal();
        }else{
            return Item_Type.RECYCLEVIEW_ITEM_TYPE_2.ordinal();
        }
    }

    /**
     * Keeps the caller's list by reference and rebinds every row. getItemCount stays zero while no
     * list has been passed.
     */
    public void notifyDataSetChanged(List<MainUserModel> dataList) {
        this.mDataList = dataList;
        super.notifyDataSetChanged();
    }

    //创建ViewHolder
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder holder = null;
        //根据不同的类型创建不同的ViewHolder
        if (i == Item_Type.RECYCLEVIEW_ITEM_TYPE_1.ordinal()) {
            // Inflating with a null root drops the layout_ attributes of the row's root element.
            View view = LayoutInflater.from(context).inflate(R.layout.item_menu_main, null);
            holder = new ViewHolder(view);
        }else if(i == Item_Type.RECYCLEVIEW_ITEM_TYPE_2.ordinal()){
            View view = LayoutInflater.from(context).inflate(R.layout.item_menu_main_folder, null);
            holder = new ViewHolderFoler(view);
        }
        return holder;
    }

    //绑定ViewHolder
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        //根据不同的类型设置不同的数据
        if (holder instanceof ViewHolderFoler) {
            MainUserModel bean = mDataList.get(position);

            // equals needs a non-null folder, which getItemViewType ensures by sending null
            // folders to the file layout. Only "1" sets the title and the folder icon.
            if(bean.getFolder().equals("1")){
                ViewHolderFoler  myholder= ((ViewHolderFoler)holder);
                myholder.tvTitle.setText(bean.getName());
                // Both handlers are cleared on every bind, so a folder row does nothing when
                // tapped in search results.
                myholder.arrowView.setOnClickListener(null);
                myholder.myRelativeLayout.setOnClickListener(null);
                //搜索界面 文件夹不显示更多图标
                myholder.arrowView.setVisibility(View.GONE);
                //读取图片
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.folder_large_136x136);
                myholder.img.setImageBitmap(bitmap);

            }
        } else if (holder instanceof ViewHolder) {
            ViewHolder myholder = ((ViewHolder) holder);
            MainUserModel bean = mDataList.get(position);
            myholder.tvTitle.setText(bean.getName());
            // The label depends on the URL, and null is checked before contains. For example, a
            // URL containing "BbaNetdish" with time "9:00" and size "5KB" gives "记录时间:9:00
            // 文件大小:5KB"; otherwise the upload-time label is used.
            if(bean.getUrl()!=null) {
                if (bean.getUrl().contains("BbaNetdish")) {
                    myholder.tvDate.setText("记录时间:" + bean.getTime() + " 文件大小:" + bean.getSize());
                } else {
                    myholder.tvDate.setText("上传时间:" + bean.getTime() + " 文件大小:" + bean.getSize());
                }
            }
            else {
                myholder.tvDate.setText("上传时间:" + bean.getTime() + " 文件大小:" + bean.getSize());
            }
            myholder.arrowView.setOnClickListener(null);
            // GONE rather than INVISIBLE, so the hidden arrow takes no layout space in the row.
            myholder.arrowView.setVisibility(View.GONE);
            myholder.myRelativeLayout.setOnClickListener(null);
            //读取图片
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), FileTypeUtils.getFileType(bean.getName()));
            myholder.img.setImageBitmap(bitmap);

        }
    }

    //Item数量
    @Override
    public int getItemCount() {
        // Zero until a list is supplied, so no row method reads mDataList before then.
        return mDataList == null ? 0 : mDataList.size();
    }

    //ViewHolder1
    class ViewHolder  extends RecyclerView.ViewHolder  {
        /**
         * These are the views of the file row layout. arrowView and myRelativeLayout are looked up
         * so binding can hide the arrow and clear the handlers.
         */
        TextView tvTitle;
        TextView tvDate;

        RippleView mItemView;
        ImageView img,arrowView;
        RelativeLayout myRelativeLayout;
        LinearLayout myLinearLayout;
        public ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvDate = itemView.findViewById(R.id.tv_desc);
            mItemView = itemView.findViewById(R.id.ripple);
            img = itemView.findViewById(R.id.iv_album_pic);
            arrowView = itemView.findViewById(R.id.class_arrow_right);
            myLinearLayout = itemView.findViewById(R.id.myContent);
            myRelativeLayout = itemView.findViewById(R.id.myRelativeLayout);
        }
    }

    //ViewHolder2
    class ViewHolderFoler  extends RecyclerView.ViewHolder  {
        /**
         * These are the views of the folder row layout, which has no date field.
         */
        TextView tvTitle;
        RippleView mItemView;
        ImageView img,arrowView;
        RelativeLayout myRelativeLayout;
        LinearLayout myLinearLayout;
        public ViewHolderFoler(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            mItemView = itemView.findViewById(R.id.ripple);
            img = itemView.findViewById(R.id.iv_album_pic);
            arrowView = itemView.findViewById(R.id.class_arrow_right);
            myLinearLayout = itemView.findViewById(R.id.myContent);
            myRelativeLayout = itemView.findViewById(R.id.myRelativeLayout);
        }
    }
}
