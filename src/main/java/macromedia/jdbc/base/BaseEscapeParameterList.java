/*
 * Collects escape parameters as StringBuffers in the order they are added; reset empties the list,
 * then resets the type.
 */
package macromedia.jdbc.base;

import java.util.Enumeration;
import java.util.Vector;

class BaseEscapeParameterList extends BaseEscape { 

	private static String footprint = "$Revision:   3.0.2.0  $";

	public BaseEscapeParameterList() {  
		super();
	}

	public void resetEscapeData() { 
		parameterList.removeAllElements();
		super.resetEscapeData();
	}

	Vector parameterList = new Vector();

	public final int getParameterCount() { 
		return parameterList.size();
	}

	public final StringBuffer getParameter(int parameterNumber) { 
		// Parameter numbers start at 1, so 1 reads the first element; 0 or a number past the count
		// throws.
		return (StringBuffer)parameterList.elementAt(parameterNumber-1);
	}

	public final String getAllParameters() { 
		String str = new String("");
		for (Enumeration e = parameterList.elements(); e.hasMoreElements();) { 
			str = str + (((StringBuffer)e.nextElement()));
			// Separators go only between parameters, so "a" and "bc" give "a, bc", while the
			// length sum below gives 3, leaving separators out.
			if (e.hasMoreElements()) str += ", ";
		}
		return str;
	}

	public final int getLengthOfAllParameters() { 
		int lngth = 0;
		for (Enumeration e = parameterList.elements(); e.hasMoreElements();) { 
			lngth += ((StringBuffer)e.nextElement()).length();
		}
		return lngth;
	}

	final void addParameter(StringBuffer parameter) { 
		parameterList.addElement(parameter);
	}

}
