/*
 * On a long press over a stack row that has a cover URL, asks for confirmation, then deletes that
 * comic from LoveComic and reloads the stack.
 */
package app.stack;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

public class ComicLongClickListener implements AdapterView.OnItemLongClickListener {
	public final StackFragment fragment;

	public ComicLongClickListener (StackFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onItemLongClick (final AdapterView<?> parent, final View view, int position, long id) {
		final StackFragment.StackComicBean bean = fragment.comics.get(position);
		// Rows whose imgUrl is null get no dialog, but true is still returned, so the long press
		// counts as handled either way.
		if (bean.imgUrl != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
			builder.setTitle("移除漫画");

			builder.setMessage("是否从书库中移除：" + bean.comicName);
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick (DialogInterface dialog, int which) {
					SQLiteDatabase db = fragment.dbHelper.getWritableDatabase();
					// Both ComicId and ComicFrom must match, so the same id from another source
					// stays in the library.
					db.execSQL("delete from LoveComic where ComicId = ? and ComicFrom = ?", new String[]{bean.comicId, bean.comicFrom});
					db.close();
					// Reloading from the database redraws the stack without the deleted comic.
					fragment.loadStackFromDb();
					Toast.makeText(fragment.getActivity(), "移除成功", Toast.LENGTH_SHORT).show();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
		return true;
	}
}
