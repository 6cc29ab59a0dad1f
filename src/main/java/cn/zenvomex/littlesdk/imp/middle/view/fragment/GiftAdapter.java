/*
 * Adapter for gift rows: each row shows the game name, gift name and content, loads the gift's
 * icon through a BitmapManager, and has a button that reports the gift's id to the GiftListener
 * given by the owner. Rows reuse a ListItem holder kept in the view tag, and all row views are
 * found by name in the context's package.
 */
package cn.zenvomex.littlesdk.imp.middle.view.fragment;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenvomex.littlesdk.imp.middle.data.Gift;
import cn.zenvomex.littlesdk.imp.middle.manager.BitmapManager;

import java.util.List;

public class GiftAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Stored by reference; changes the owner makes to this list appear after notifyDataSetChanged.
     */
    private List<Gift> data;
    private int views;
    private GiftListener listener;
    /**
     * Created once per adapter and seeded with the bitmap decoded from the icon_default drawable
     * in the context's package.
     */
    private BitmapManager bManager;
    private Context context;

    static class ListItem {
        public ImageView imageView;
        public TextView gift_name;
        public TextView gift_time;
        public TextView gift_info;
        public Button gift_downButton;
    }

    public GiftAdapter(Context context, int view, List<Gift> data, GiftListener listener) {
        super();
        this.views = view;
        this.data = data;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
        bManager = new BitmapManager(BitmapFactory.decodeResource(
                context.getResources(), context.getResources().getIdentifier("icon_default", "drawable", context.getPackageName())));
        this.context = context;
    }

    @Override
    public int getCount() {

        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed; the gift's id reaches the owner through the button tag
        // instead.
        return null;
    }

    @Override
    public long getItemId(int position) {

        // Every row reports id 0, so the id cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ListItem listitem = null;
        if (convertView == null) {
            convertView = inflater.inflate(views, null);
            listitem = new ListItem();
            listitem.imageView = (ImageView) convertView
                    .findViewById(context.getResources().getIdentifier("icon_gift_list_image", "id", context.getPackageName()));
            listitem.gift_name = (TextView) convertView
                    .findViewById(context.getResources().getIdentifier("icon_gift_list_name", "id", context.getPackageName()));
            listitem.gift_time = (TextView) convertView
                    .findViewById(context.getResources().getIdentifier("icon_gift_list_se_text", "id", context.getPackageName()));
            listitem.gift_info = (TextView) convertView
                    .findViewById(context.getResources().getIdentifier("icon_gift_list_th_text", "id", context.getPackageName()));
            listitem.gift_downButton = (Button) convertView
                    .findViewById(context.getResources().getIdentifier("icon_gift_list_button", "id", context.getPackageName()));

            convertView.setTag(listitem);
        } else {
            listitem = (ListItem) convertView.getTag();
        }

        Gift gift = data.get(position);

        listitem.gift_name.setText(gift.getGameName());
        listitem.gift_time.setText(gift.getGiftName());
        listitem.gift_info.setText(gift.getContent());
        // The Gift's icon value is handed, together with the target ImageView, to BitmapManager.
        bManager.loadBitmap(gift.getIcon(), listitem.imageView);
        // The ImageView tag holds the whole Gift, while the button tag holds only its id.
        listitem.imageView.setTag(gift);
        listitem.gift_downButton.setTag(gift.getGiftId());
        // A new listener is attached on every bind; it reads the id from the button's tag, so a
        // recycled row reports the gift it currently shows.
        listitem.gift_downButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String giftId = (String) v.getTag();
                listener.onClick(v, giftId);
            }
        });

        return convertView;
    }

    /**
     * Callback for the row button; it receives the clicked button and the gift id taken from that
     * button's tag.
     */
    public interface GiftListener {
        public void onClick(View v, String id);
    }

}
