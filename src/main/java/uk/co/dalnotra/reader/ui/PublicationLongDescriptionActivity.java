package uk.co.dalnotra.reader.ui;

import android.app.ActionBar;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import java.io.IOException;

import uk.co.dalnotra.elt.R;
import uk.co.dalnotra.reader.core.BaseActivity;
import uk.co.dalnotra.reader.database.Publication;
import uk.co.dalnotra.reader.util.CoverIconLoader;
import uk.co.dalnotra.reader.util.FileUtils;

public class PublicationLongDescriptionActivity extends BaseActivity
{
  private Publication publication;
  private WebView descriptionWebView;

  /**
   * Falls back to a minimal built-in template if the asset cannot be read. Both templates must
   * contain the TITLEBLOCK and DESCRIPTIONBLOCK placeholders.
   */
  private String loadTemplate()
  {
    AssetManager localAssetManager = getAssets();
    String str = "<html><body>TITLEBLOCK\nDESCRIPTIONBLOCK</body></html>";
    try
    {
      str = FileUtils.readStream(localAssetManager.open("html/long_description_template.html"));
    }
    catch (IOException localIOException)
    {
      // keep the built-in fallback template
    }
    return str;
  }

  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    // Requires the "pubentity" extra; the fields below are read from it.
    this.publication = ((Publication)getIntent().getSerializableExtra("pubentity"));
    ActionBar localActionBar = getActionBar();
    localActionBar.setDisplayUseLogoEnabled(true);
    localActionBar.setDisplayShowTitleEnabled(false);
    localActionBar.setLogo(R.drawable.icon_nimbl_text);
    setContentView(R.layout.activity_publication_long_description);
    this.descriptionWebView = ((WebView)findViewById(R.id.description_webview));
    String str1;
    // The subtitle heading is added only when the subtitle is non-null and non-empty.
    if ((this.publication.subtitle != null) && (!"".equals(this.publication.subtitle)))
      str1 = String.format("<h1>%s</h1><h2>%s</h2>", new Object[] { this.publication.title, this.publication.subtitle });
    else
      str1 = String.format("<h1>%s</h1>", new Object[] { this.publication.title });
    // A null long description is replaced by an empty string.
    String str2 = loadTemplate().replace("TITLEBLOCK", str1).replace("DESCRIPTIONBLOCK", this.publication.longDescription != null ? this.publication.longDescription : "");
    // The base URL lies in the html asset folder, so relative paths in the template resolve from
    // there.
    this.descriptionWebView.loadDataWithBaseURL("file:///android_asset/html/long_description.html", str2, "text/html", "utf-8", null);
    ((ImageView)findViewById(R.id.publication_icon)).setImageBitmap(CoverIconLoader.loadCoverIcon(this.publication.code));
  }

  @Override
  public boolean onCreateOptionsMenu(Menu paramMenu)
  {
    getMenuInflater().inflate(R.menu.activity_publication_long_description, paramMenu);
    return super.onCreateOptionsMenu(paramMenu);
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    if (this.descriptionWebView != null)
    {
      // Swaps the content view first, so the WebView is detached before it is destroyed.
      setContentView(new View(this));
      this.descriptionWebView.removeAllViews();
      this.descriptionWebView.destroy();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem paramMenuItem)
  {
    boolean bool;
    switch (paramMenuItem.getItemId())
    {
    // The close item finishes the activity and consumes the event.
    case R.id.kodiak_close:
      finish();
      bool = true;
      break;
    default:
      bool = super.onOptionsItemSelected(paramMenuItem);
      break;
    }
    return bool;
  }
}
