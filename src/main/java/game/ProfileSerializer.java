/*
 * Keeps the sound setting, best score and coins in static fields and writes them to a record
 * store. The static save and load methods open ProfileStore, create the record if it is missing,
 * run the transfer, then close. The leading int tags the format: load accepts only 1 and restores
 * defaults for anything else, and reset writes 0, so the next load gives defaults.
 */
package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.storage.RecordSerializer;

public final class ProfileSerializer implements RecordSerializer
{

	public static boolean soundEnabled = true;
	public static int bestScore = 0;
	public static int coins = 0;

	public final void save(DataOutputStream os) throws IOException
	{
		os.writeInt(1);
		os.writeBoolean(soundEnabled);
		os.writeInt(bestScore);
		os.writeInt(coins);
	}


	public final void load(DataInputStream is) throws IOException
	{
		if (is.readInt() == 1)
		{
			soundEnabled = is.readBoolean();
			bestScore = is.readInt();
			coins = is.readInt();
		}
		else
		{
			soundEnabled = true;
			bestScore = 0;
			coins = 0;
		}
	}


	public final void reset(DataOutputStream os) throws IOException
	{
		os.writeInt(0);
		soundEnabled = true;
		bestScore = 0;
		coins = 0;
	}
	
	public static void save()
	{
		ProfileStore.open();

		if (!ProfileStore.stores[0].exists())
			ProfileStore.stores[0].create();

		ProfileStore.stores[0].save();

		ProfileStore.close();
	}
	
	public static void load()
	{
		ProfileStore.open();

		if (!ProfileStore.stores[0].exists())
			ProfileStore.stores[0].create();

		ProfileStore.stores[0].load();

		ProfileStore.close();
	}
}
