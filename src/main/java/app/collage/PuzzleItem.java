package app.collage;

import com.xiaopo.flying.puzzle.PuzzleLayout;

/**
 * One entry of the collage layout list: a layout and whether it is the selected one.
 */
public class PuzzleItem {
    public PuzzleLayout layout;
    public boolean selected;

    public PuzzleItem(PuzzleLayout layout, boolean selected) {
        this.layout = layout;
        this.selected = selected;
    }

    public PuzzleLayout getLayout() {
        return layout;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
