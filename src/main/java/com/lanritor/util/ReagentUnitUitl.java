/*
 * Converts an amount to the largest unit in its family that keeps the value at or above 1, capped
 * at the family's last unit. The result is returned as "value-unit".
 */
package com.lanritor.util;

public class ReagentUnitUitl
{
	/**
	 * Row 0 holds volume units, row 1 mass, row 2 concentration. The unused slots stay null, so
	 * callers limit the scan with each row's own length.
	 */
	private static String[][] units = new String[3][5];
	
	static
	{
		for(int i = 0; i < units.length; i++)
		{
			switch (i)
			{
			case 0:
				units[0][0] = "μl";
				units[0][1] = "ml";
				units[0][2] = "L";
				break;
			case 1:
				units[1][0] = "ng";
				units[1][1] = "μg";
				units[1][2] = "mg";
				units[1][3] = "g";
				units[1][4] = "kg";
				break;
			case 2:
				units[2][0] = "nM";
				units[2][1] = "μM";
				units[2][2] = "mM";
				units[2][3] = "M";
				break;
			}
		}
	}
	
	public static String caculateReagentUnit(String input, float count)
	{
		if(!StringUtil.isNullOrEmpty(input))
		{
			// A unit ending in "l" is volume and one ending in "g" is mass; anything else is
			// treated as concentration.
			int sign = checkUnit(input);
			String[] array = units[sign];
			int length = 0;
			if(sign == 0)
			{
				length = 3;
			}
			else if(sign == 1)
			{
				length = 5;
			}
			else
			{
				length = 4;
			}
			int position = -1;
			for(int i = 0; i < length; i++)
			{
				// Matching ignores case, so "ML" finds "ml". An unknown unit returns the bare
				// count.
				if(input.toLowerCase().equals(array[i].toLowerCase()))
				{
					position = i;
					break;
				}
			}
			if(position == -1)
			{
				return count + "";
			}
			// Example: "ml" with 2500 gives position 1 and result "2.5-2", so the output is
			// "2.5-L". Example: "ng" with 3000 gives "3-1", so the output is "3-μg".
			String op = recursiveUnit(position, length, count);
			String[] reOp = op.split("-");
			String out = reOp[0] + "-" + array[Integer.valueOf(reOp[1])];
			return out;
		}
		return count + "";
	}
	
	private static int checkUnit(String input)
	{
		if(input.toLowerCase().endsWith("l"))
		{
			return 0;
		}
		else if(input.toLowerCase().endsWith("g"))
		{
			return 1;
		}
		else
		{
			return 2;
		}
	}
	
	private static String recursiveUnit(int position, int length, float count)
	{
		float temp = count;
		while(temp >= 1000)
		{
			// At the last unit the loop stops dividing: "L" with 5000 stays "5000-L".
			if(position + 1 >= length)
			{
				break;
			}
			temp = temp / 1000f;
			position++;
		}
		double back = temp - Math.floor(temp);
		// A whole number is printed without its ".0", for example 3.0 becomes "3".
		if(back == 0)
		{
			// 小数点之后全为0
			return (int)temp + "-" + position;
		}
		return temp + "-" + position;
	}
}
