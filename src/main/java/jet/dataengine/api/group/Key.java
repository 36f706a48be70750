/*
 * Orders rows by an array of column values, comparing column by column with each column's
 * direction flipped when its descending flag is set.
 */
package jet.dataengine.api.group;

import jet.connect.DbValue;

class Key
{
	DbValue[] values;

	Key()
	{
	}

	Key(final DbValue[] values)
	{
		this.values = values;
	}

	int compareKeys(Key key, final boolean descending[])
	{
		for (int i = 0; i < values.length; i++)
			switch (this.values[i].compareTo(key.values[i]))
			{
				case -1:
					return descending[i] ? 1 : -1;

				case 1:
					return descending[i] ? -1 : 1;
			}

		return 0;
	}
}
