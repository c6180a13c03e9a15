/*
 * Wraps a dynamically cast handle; AddRef raises the source wrapper's Java count, then returns the
 * native add-ref result.
 */
package intel.rssdk;

public class PXCMAddRef extends PXCMBase {
	public static final int CUID = 1397965122; 



	private native int PXCMAddRef_AddRef(long instance);


	@Override
	public int AddRef() {
		orig.AddRef(); 
		return PXCMAddRef_AddRef(instance);
	}

	public PXCMAddRef()
	{
		super(0, true);
	}; 
	PXCMAddRef(long instance, PXCMBase orig)
	{   
		super(instance, false);  
		this.orig = orig; 
	};

}
