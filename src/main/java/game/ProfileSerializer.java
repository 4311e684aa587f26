package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.storage.RecordSerializer;

public final class ProfileSerializer implements RecordSerializer
{

	public static boolean musicOn = true;
	public static int bestScore = 0;
	public static int gamesPlayed = 0;

	public final void save(DataOutputStream os) throws IOException
	{
		os.writeInt(1);
		os.writeBoolean(musicOn);
		os.writeInt(bestScore);
		os.writeInt(gamesPlayed);
	}


	public final void load(DataInputStream is) throws IOException
	{
		if (is.readInt() == 1)
		{
			musicOn = is.readBoolean();
			bestScore = is.readInt();
			gamesPlayed = is.readInt();
		}
		else
		{
			musicOn = true;
			bestScore = 0;
			gamesPlayed = 0;
		}
	}


	public final void reset(DataOutputStream os) throws IOException
	{
		os.writeInt(0);
		musicOn = true;
		bestScore = 0;
		gamesPlayed = 0;
	}
	
	public static void saveProfile()
	{
		ProfileStore.open();

		if (!ProfileStore.stores[0].exists())
			ProfileStore.stores[0].create();

		ProfileStore.stores[0].save();

		ProfileStore.close();
	}
	
	public static void loadProfile()
	{
		ProfileStore.open();

		if (!ProfileStore.stores[0].exists())
			ProfileStore.stores[0].create();

		ProfileStore.stores[0].load();

		ProfileStore.close();
	}

	static
	{
		new ProfileSerializer();
	}
}
