package uk.co.dalnotra.reader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import uk.co.dalnotra.elt.R;
import uk.co.dalnotra.reader.database.PagemarkType;

/**
 * Row of icons: child 0 is the "many" icon, followed by one icon per PagemarkType in enum order.
 * So child i (i ≥ 1) shows values()[i - 1].
 */
public class PageMarkRadioGroup extends LinearLayout
{
  /**
   * Stays null until setOnItemSelectListener is called.
   */
  PageMarkSelectListener onItemSelectListener = null;
  /**
   * Index into the children; 0 selects the first icon.
   */
  int selectedIndex = 0;

  public PageMarkRadioGroup(Context paramContext)
  {
    super(paramContext);
    init();
  }

  public PageMarkRadioGroup(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    init();
  }

  public PageMarkRadioGroup(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
    init();
  }

  private ImageView createIcon(int paramInt, PagemarkType paramPagemarkType)
  {
    ImageView localImageView = new ImageView(getContext());
    localImageView.setImageResource(paramInt);
    // The first icon carries no tag; only typed icons are tagged.
    if (paramPagemarkType != null)
      localImageView.setTag(paramPagemarkType);
    // MATCH_PARENT with weight 1, so all icons share the row width equally.
    localImageView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1, 1.0F));
    localImageView.setOnClickListener(new PageMarkClickListener(this));
    return localImageView;
  }

  private void init()
  {
    addView(createIcon(R.drawable.pagemark_many, null));
    PagemarkType[] arrayOfPagemarkType = PagemarkType.values();
    int i = arrayOfPagemarkType.length;
    for (int j = 0; j < i; j++)
    {
      PagemarkType localPagemarkType = arrayOfPagemarkType[j];
      addView(createIcon(localPagemarkType.iconRes, localPagemarkType));
    }
    updateSelection();
  }

  /**
   * Every child is cast to ImageView, so only icons may be added to this group.
   */
  final void updateSelection()
  {
    for (int i = 0; i < getChildCount(); i++)
    {
      ImageView localImageView = (ImageView)getChildAt(i);
      if (i == this.selectedIndex)
        localImageView.setBackgroundResource(R.color.radioActive);
      else
        localImageView.setBackgroundResource(R.color.button);
    }
  }

  public void setOnItemSelectListener(PageMarkSelectListener paramPageMarkSelectListener)
  {
    this.onItemSelectListener = paramPageMarkSelectListener;
  }
}
