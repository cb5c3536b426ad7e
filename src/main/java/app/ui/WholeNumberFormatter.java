package app.ui;

import c.b.a.a.k.h;

import com.github.mikephil.charting.data.Entry;

public class WholeNumberFormatter implements c.b.a.a.f.f_2
{
	public WholeNumberFormatter(StepsBarChartFragment stepsBarChartFragment)
	{
		
	}

	@Override
	public String a (float arg0, Entry arg1, int arg2, h arg3)
	{
		// Casting to long drops the fraction, so 12.9 shows as "12".
		return c.a.a.a.a_2.a("").append((long) arg0).toString();
	}
	
}
