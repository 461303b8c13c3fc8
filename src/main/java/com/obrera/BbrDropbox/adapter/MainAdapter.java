/*
 * Shows a list of MainUserModel rows with name, time and an icon: a folder picture when the folder
 * flag is "1" and a package picture otherwise. The caller hands a list to
 * notifyDataSetChanged(List), which keeps it by reference and refreshes all rows. getItemCount
 * reports zero until then, and onBindViewHolder reads each row from that same list.
 */
package com.obrera.BbrDropbox.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.obrera.BbrDropbox.R;
import com.obrera.BbrDropbox.model.MainUserModel;

import java.util.List;

public class MainAdapter extends BaseAdapter<MainAdapter.ViewHolder> {

    private Context context;
    private List<MainUserModel> mDataList;

    public MainAdapter(Context context) {
        super(context);
        this.context = context;
    }
    /**
     * Keeps the caller's list object itself rather than a copy, then asks the RecyclerView to
     * rebind every visible row.
     */
    public void notifyDataSetChanged(List<MainUserModel> dataList) {
        this.mDataList = dataList;
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Passing the parent with attachToRoot false lets the row's XML layout parameters resolve
        // against the RecyclerView while leaving the attaching to the RecyclerView.
        ViewHolder holder = new ViewHolder(getInflater().inflate(R.layout.item_menu_main, viewGroup,
                false));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MainUserModel bean = mDataList.get(position);
        holder.tvTitle.setText(bean.getName() );
        holder.tvDate.setText(bean.getTime());
       // An exact string match: only "1" picks the folder icon, and "0" or any other value gets
       // the package icon. getFolder() must be non-null here, since equals is called on it.
       if(bean.getFolder().equals("1"))
       {
           //文件夹
           //读取图片
           Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),R.mipmap.folder_large_136x136);
           holder.img.setImageBitmap(bitmap);
       }
       //如果不是文件夹 则显示默认图标
        else {
           //读取图片
           Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.packageno);
           holder.img.setImageBitmap(bitmap);
       }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle;
        TextView tvDate;

        RippleView mItemView;
        ImageView img;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvDate = itemView.findViewById(R.id.tv_desc);
            mItemView = itemView.findViewById(R.id.ripple);
            img=itemView.findViewById(R.id.iv_album_pic);
        }
    }

}
