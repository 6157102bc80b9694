package com.mitebex.apex.model.scripts;

/**
 * An enumeration indicating the type of script package
 */
public enum ScriptPackageType
{
	BUSINESS {
		// Only BUSINESS packages have a main script.
		public boolean hasMainScript(){
			return true;
		}
	},
	CALLOUT { // outbound call process.
		public boolean hasMainScript(){
			return false;
		}
	},
	CALLIN { // inbound call process.
		public boolean hasMainScript(){
			return false;
		}
	};

    /**
     * Each package type decides whether its versions have a main script.
     */
    public abstract boolean hasMainScript();

}
