/*
 * Shows a publication's title, optional subtitle and long description as HTML in a web view, next
 * to its cover icon. onCreate reads the Publication from the intent, loads an HTML template from
 * assets or falls back to a built-in string, and fills the template's TITLEBLOCK and
 * DESCRIPTIONBLOCK markers. The action bar shows a logo instead of a title. Its close item
 * finishes the activity, and onDestroy detaches the web view and destroys it.
 */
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

  private String loadTemplate()
  {
    AssetManager assets = getAssets();
    // The fallback has the same two markers, so the replacements in onCreate still work when the
    // asset cannot be read.
    String template = "<html><body>TITLEBLOCK\nDESCRIPTIONBLOCK</body></html>";
    try
    {
      template = FileUtils.readStream(assets.open("html/long_description_template.html"));
    }
    catch (IOException e)
    {
      // keep the built-in fallback template
    }
    return template;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The intent must carry the Publication under "pubentity"; without it the subtitle check below
    // fails.
    this.publication = ((Publication)getIntent().getSerializableExtra("pubentity"));
    ActionBar actionBar = getActionBar();
    actionBar.setDisplayUseLogoEnabled(true);
    actionBar.setDisplayShowTitleEnabled(false);
    actionBar.setLogo(R.drawable.icon_nimbl_text);
    setContentView(R.layout.activity_publication_long_description);
    this.descriptionWebView = ((WebView)findViewById(R.id.description_webview));
    String titleBlock;
    // A null or empty subtitle gives a block with only the h1 title.
    if ((this.publication.subtitle != null) && (!"".equals(this.publication.subtitle)))
      titleBlock = String.format("<h1>%s</h1><h2>%s</h2>", new Object[] { this.publication.title, this.publication.subtitle });
    else
      titleBlock = String.format("<h1>%s</h1>", new Object[] { this.publication.title });
    // Every occurrence of each marker is replaced. The title and description go into the markup as
    // they are, and a null description becomes empty.
    String html = loadTemplate().replace("TITLEBLOCK", titleBlock).replace("DESCRIPTIONBLOCK", this.publication.longDescription != null ? this.publication.longDescription : "");
    // Relative URLs in the template resolve against the app's html asset folder.
    this.descriptionWebView.loadDataWithBaseURL("file:///android_asset/html/long_description.html", html, "text/html", "utf-8", null);
    ((ImageView)findViewById(R.id.publication_icon)).setImageBitmap(CoverIconLoader.loadCoverIcon(this.publication.code));
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.activity_publication_long_description, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    if (this.descriptionWebView != null)
    {
      // The layout is replaced first, so the web view is out of the view hierarchy before its
      // children are removed and it is destroyed.
      setContentView(new View(this));
      this.descriptionWebView.removeAllViews();
      this.descriptionWebView.destroy();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean handled;
    switch (item.getItemId())
    {
    // The close item finishes the activity; any other item is handled by the base class.
    case R.id.kodiak_close:
      finish();
      handled = true;
      break;
    default:
      handled = super.onOptionsItemSelected(item);
      break;
    }
    return handled;
  }
}
