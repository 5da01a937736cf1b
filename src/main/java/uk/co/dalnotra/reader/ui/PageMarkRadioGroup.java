/*
 * A LinearLayout of equally weighted icons that works like a radio group. The first icon has no
 * type tag, and each PagemarkType follows with its own icon in enum order. selectedIndex picks the
 * highlighted child, and updateSelection repaints every child's background from it. Every icon
 * shares one PageMarkClickListener built with this group, and the group keeps the package-visible
 * select listener.
 */
package uk.co.dalnotra.reader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import uk.co.dalnotra.elt.R;
import uk.co.dalnotra.reader.database.PagemarkType;

public class PageMarkRadioGroup extends LinearLayout
{
  PageMarkSelectListener onItemSelectListener = null;
  /**
   * Child index, not type index: 0 is the untagged first icon, so it is highlighted at first, and
   * index i above 0 stands for PagemarkType.values()[i - 1].
   */
  int selectedIndex = 0;

  public PageMarkRadioGroup(Context context)
  {
    super(context);
    init();
  }

  public PageMarkRadioGroup(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init();
  }

  public PageMarkRadioGroup(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    init();
  }

  private ImageView createIcon(int iconRes, PagemarkType type)
  {
    ImageView icon = new ImageView(getContext());
    icon.setImageResource(iconRes);
    // The first icon is left without a tag, so reading its tag gives null.
    if (type != null)
      icon.setTag(type);
    // Weight 1, so all icons share the row width equally.
    icon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F));
    icon.setOnClickListener(new PageMarkClickListener(this));
    return icon;
  }

  private void init()
  {
    addView(createIcon(R.drawable.pagemark_many, null));
    for (PagemarkType type : PagemarkType.values())
    {
      addView(createIcon(type.iconRes, type));
    }
    // Runs once all the icons exist, so the first highlight is painted. Whenever selectedIndex
    // changes, this must be called again.
    updateSelection();
  }

  final void updateSelection()
  {
    for (int i = 0; i < getChildCount(); i++)
    {
      // The cast requires every child to be an ImageView, so any other kind of view added to this
      // group breaks the repaint.
      ImageView icon = (ImageView)getChildAt(i);
      if (i == this.selectedIndex)
        icon.setBackgroundResource(R.color.radioActive);
      else
        icon.setBackgroundResource(R.color.button);
    }
  }

  public void setOnItemSelectListener(PageMarkSelectListener listener)
  {
    // Replaces any earlier listener. The field starts as null.
    this.onItemSelectListener = listener;
  }
}
