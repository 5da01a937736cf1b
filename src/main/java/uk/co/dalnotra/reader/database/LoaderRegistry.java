/*
 * Holds the loaders that listen to one DatabaseGateway and tells each of them when its data has
 * changed.
 */
package uk.co.dalnotra.reader.database;

import android.content.Loader;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class LoaderRegistry {
   /**
    * Being a HashSet, registering the same loader twice leaves one entry.
    */
   private final Set loaders = new HashSet();

   /**
    * The lock is held for the whole loop, so register and unregister wait until every loader has
    * been told.
    */
   public final synchronized void notifyChanged() {
      Iterator iterator = this.loaders.iterator();

      while(iterator.hasNext()) {
         Loader loader = (Loader)iterator.next();
         loader.onContentChanged();
      }

   }

   public final synchronized void register(Loader loader) {
      this.loaders.add(loader);
   }

   public final synchronized void unregister(Loader loader) {
      this.loaders.remove(loader);
   }
}
