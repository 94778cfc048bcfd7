/*
 * Toggles the vertical reader's controls on a tap. When they are shown it hides the title and
 * control layouts with the hide animation and disables every control; otherwise it shows them with
 * the show animation, moves the seek bar to currentPage and enables them again. controlVisible
 * records which state is current and flips on each tap. The seek bar's change listener is detached
 * for the switch and put back at the end.
 */
package app.reader.listener;

import android.view.View;

import com.dortatro.cain.widget.VerticalReader;

public class ControlToggleClickListener implements View.OnClickListener {

    public final VerticalReader.ImageAdapter holder;

    public ControlToggleClickListener(VerticalReader.ImageAdapter holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (holder.listener != null) {
            // holder.listener must be a VerticalReaderTouchListener, or this cast throws; its
            // reader field supplies every view changed below.
            VerticalReaderTouchListener listener = (VerticalReaderTouchListener) holder.listener;
            // Detaching first keeps the setProgress call below from reaching seekBarListener; the
            // last step of this block attaches it again.
            listener.reader.seekBar.setOnSeekBarChangeListener(null);
            if (listener.reader.controlVisible) {
                listener.reader.controlVisible = false;
                listener.reader.infoTitleLayout.setVisibility(View.GONE);
                listener.reader.infoTitleLayout.startAnimation(listener.reader.hideAnimation);
                // controlLayout becomes INVISIBLE and keeps its space, while infoTitleLayout above
                // becomes GONE and gives its space up.
                listener.reader.controlLayout.setVisibility(View.INVISIBLE);
                listener.reader.controlLayout.startAnimation(listener.reader.hideAnimation);
                listener.reader.lastChapterButton.setEnabled(false);
                listener.reader.nextChapterButton.setEnabled(false);
                listener.reader.catalogueButton.setEnabled(false);
                listener.reader.backImage.setEnabled(false);
                listener.reader.settingImage.setEnabled(false);
                listener.reader.seekBar.setEnabled(false);
                listener.reader.autoTurnPageToggle.setEnabled(false);
            } else {
                listener.reader.controlVisible = true;
                listener.reader.infoTitleLayout.setVisibility(View.VISIBLE);
                listener.reader.infoTitleLayout.startAnimation(listener.reader.showAnimation);
                listener.reader.controlLayout.setVisibility(View.VISIBLE);
                listener.reader.controlLayout.startAnimation(listener.reader.showAnimation);
                // currentPage and progress are both 0-based, so position 4 sets progress 4.
                listener.reader.seekBar.setProgress(listener.reader.currentPage);
                listener.reader.lastChapterButton.setEnabled(true);
                listener.reader.nextChapterButton.setEnabled(true);
                listener.reader.catalogueButton.setEnabled(true);
                listener.reader.backImage.setEnabled(true);
                listener.reader.settingImage.setEnabled(true);
                listener.reader.seekBar.setEnabled(true);
                listener.reader.autoTurnPageToggle.setEnabled(true);
            }
            listener.reader.seekBar.setOnSeekBarChangeListener(listener.reader.seekBarListener);
        }
    }
}
