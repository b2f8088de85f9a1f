package RENLAFEN;

import java.io.File;
import java.io.FilenameFilter;

//
// A class to use when filtering files.
//

public class IngRspFileFilter implements FilenameFilter 
	{
	private String datasetName;		// data set name for use in specifying filter.
	private String fileSuffix;		// file extension for use in specifying filter.

	//**************************************************************************
	//
	// Class Constructor
	//
	//**************************************************************************

	public IngRspFileFilter(String dsn, String fs)
		{
		this.datasetName = dsn;
		this.fileSuffix = fs;
		}
	
	//**************************************************************************
	//
	// Method to determine what files match our filter criteria.
	//
	//**************************************************************************
	
	public boolean accept(File dir, String name) 
		{
		// Accepts names that begin with the data set name plus an underscore and end with the
		// suffix; dir is not used. With "ab" and ".fits", "ab_1.fits" passes but "ab.fits" does
		// not.
		if ((name.startsWith(this.datasetName + "_")) && (name.endsWith(this.fileSuffix)))
			return(true);
		else
			return(false);
		}
	}
