/*
 * Holds one RecordStore on the profile file, created on demand in open, reused while open, and
 * dropped by close.
 */
package game;

import app.storage.RecordStore;

public final class ProfileStore
{

	public static RecordStore[] stores = new RecordStore[1];

	private static ProfileSerializer serializer = new ProfileSerializer();


	public static void open()
	{
		if (stores[0] != null)
			return;

		stores[0] = new RecordStore("profileJMN.conf", serializer);
	}


	public static void close()
	{
		stores[0] = null;

		System.gc();
	}

}
