/*
 * Shows the user's bookshelf: each row of the LoveComic table with its last-read chapter from
 * ComicLastRead, plus a last placeholder row for adding a comic. onCreateView sizes the list to
 * the space between the toolbar and the bottom navigation, plays the enter animation, loads the
 * rows and sets the click listeners. onResume loads the rows again, so changes made elsewhere show
 * on return. StackAdapter builds each row, and a row with no image URL hides its cover, source and
 * author, which is how the placeholder looks different.
 */
package app.stack;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dortatro.cain.CainApplication;
import com.dortatro.cain.R;

import java.util.ArrayList;
import java.util.List;

public class StackFragment extends Fragment {

    public View rootView;

    public CainApplication app;

    public SQLiteOpenHelper dbHelper;

    /**
     * 书架使用ListView显示
     */
    public ListView stackList;

    /**
     * 入场动画
     */
    public Animation enterAnimation;

    /**
     * 储存收藏内容的
     */
    public List<StackComicBean> comics = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_stack, null);

        app = CainApplication.instance;

        stackList = (ListView) rootView.findViewById(R.id.fragment_activity_main_stack_list_view);

        dbHelper = app.dbHelper;

        // 动态设置列表的高度
        ViewGroup.LayoutParams params = stackList.getLayoutParams();
        // Height is the screen minus the toolbar and bottom navigation, plus 20 pixels. For
        // example, 1920 - (168 + 147) + 20 = 1625.
        params.height = app.screenHeight - (app.toolbarHeight + app.bottomNavigationHeight) + 20;
        stackList.setLayoutParams(params);

        // 设置入场动画
        enterAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fragment_book_town_enter);
        stackList.startAnimation(enterAnimation);

        // 加载书架内容
        loadStackFromDb();

        stackList.setOnItemClickListener(new HomeItemClickListener(this));
        stackList.setOnItemLongClickListener(new ComicLongClickListener(this));

        return rootView;
    }

    public final void loadStackFromDb() {
        // Both onCreateView and onResume call this method. Without the clear, every resume would
        // append a second copy of every row.
        comics.clear();

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from LoveComic", null);
        while (cursor.moveToNext()) {
            String comicId = cursor.getString(cursor.getColumnIndex("ComicId"));
            String from = cursor.getString(cursor.getColumnIndex("ComicFrom"));
            String name = cursor.getString(cursor.getColumnIndex("ComicName"));
            String imgUrl = cursor.getString(cursor.getColumnIndex("ComicImg"));
            String author = cursor.getString(cursor.getColumnIndex("ComicAuthor"));

            // The ? placeholders bind comicId and from as arguments, and the row is matched on
            // both columns.
            Cursor lastReadCursor = db.rawQuery("select * from ComicLastRead where ComicId = ? and ComicFrom = ?", new String[] { comicId, from });
            if (lastReadCursor.moveToNext()) {
                String index = lastReadCursor.getString(lastReadCursor.getColumnIndex("ChapterIndex"));
                // The stored chapter index is shown plus one, so a stored "4" displays as "第5话".
                // Text that is not a number makes parseInt throw out of this method.
                int i = Integer.parseInt(index);
                i = i + 1;
                // 显示上次观看的漫画章节
                comics.add(new StackComicBean(comicId, from, imgUrl, name, author, "第" + i + "话"));
            } else {
                // A null lastRead makes the adapter hide the last-read line for this comic.
                comics.add(new StackComicBean(comicId, from, imgUrl, name, author, null));
            }
            lastReadCursor.close();
        }
        cursor.close();
        // Closing here is safe for the next reload, because each call gets the database again from
        // the helper.
        db.close();

        // 末尾加上“添加新漫画”一项
        comics.add(new StackComicBean("", "", null, "添加新漫画", "", null));

        // A new adapter is set over the same list on each reload. The placeholder row added above
        // has a null imgUrl, so getView gives it the plain background style.
        StackAdapter stackAdapter = new StackAdapter(getActivity(), comics);
        stackList.setAdapter(stackAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadStackFromDb();
    }

    /**
     * One bookshelf row. lastRead holds display text such as "第5话", or null when no last-read
     * record exists.
     */
    public class StackComicBean {

        @Override
        public String toString() {
            return "StackComicBean{" +
                    "ComicId='" + comicId + '\'' +
                    ", ComicFrom='" + comicFrom + '\'' +
                    ", ImgUrl='" + imgUrl + '\'' +
                    ", ComicName='" + comicName + '\'' +
                    ", ComicAuthor='" + author + '\'' +
                    ", LastRead='" + lastRead + '\'' +
                    '}';
        }

        public String comicId;

        public String comicFrom;

        public String imgUrl;

        public String comicName;

        public String author;

        public String lastRead;

        public StackComicBean(String comicId, String comicFrom, String imgUrl, String comicName, String author, String lastRead) {
            this.comicId = comicId;
            this.comicFrom = comicFrom;
            this.imgUrl = imgUrl;
            this.comicName = comicName;
            this.author = author;
            this.lastRead = lastRead;
        }
    }

    public class StackAdapter extends BaseAdapter {

        public Context context;

        public List<StackComicBean> items;

        public StackAdapter(Context context, List<StackComicBean> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids do not tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on each call and convertView is not used. Because of this,
            // visibility set for one row never carries over to another, and no branch has to reset
            // it.
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_fragment_activity_stack_list_view, null);

            ImageView bgImage = view.findViewById(R.id.adapter_fragment_activity_stack_list_view_bg);
            ImageView image = view.findViewById(R.id.adapter_fragment_activity_stack_list_view_image);
            LinearLayout fromLayout = view.findViewById(R.id.adapter_fragment_activity_stack_list_view_ll_from);
            TextView name = view.findViewById(R.id.adapter_fragment_activity_stack_list_view_tv_name);
            TextView author = view.findViewById(R.id.adapter_fragment_activity_stack_list_view_tv_author);
            TextView lastRead = view.findViewById(R.id.adapter_fragment_activity_stack_list_view_tv_last_read);
            TextView from = view.findViewById(R.id.adapter_fragment_activity_stack_list_view_tv_from);

            // In this fragment's data only the placeholder row has a null imgUrl.
            if (items.get(position).imgUrl != null) {
                bgImage.setVisibility(View.GONE);
                image.setBackgroundResource(R.color.alpha0);
                try {
                    // DiskCacheStrategy.SOURCE keeps the downloaded source data on disk, so later
                    // rebuilds of the row can skip the network.
                    Glide.with(context).load(items.get(position).imgUrl)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .priority(Priority.HIGH)
                            .into(image);
                } catch (Exception ex) {
                    // 图片加载失败时不做处理
                }
            } else {
                // The placeholder shows the background image and drops the source and author
                // parts.
                bgImage.setVisibility(View.VISIBLE);
                fromLayout.setVisibility(View.GONE);
                author.setVisibility(View.GONE);
            }

            name.setText(items.get(position).comicName);
            author.setText(items.get(position).author);
            from.setText(items.get(position).comicFrom);

            // Rows with no ComicLastRead record carry null here and lose the line entirely.
            if (items.get(position).lastRead != null) {
                lastRead.setText("上次阅读到：" + items.get(position).lastRead);
            } else {
                lastRead.setVisibility(View.GONE);
            }

            return view;
        }
    }
}
