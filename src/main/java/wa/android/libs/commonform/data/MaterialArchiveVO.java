/*
 * Extends a picked record with the quantity, price and stock text that the material picker keeps
 * as strings.
 */
package wa.android.libs.commonform.data;

/**
 * A material picked in the material picker, with the quantity and price typed for it.
 */
public class MaterialArchiveVO extends ArchiveVO {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept as typed text; no number parsing happens here.
	 */
	private String str_num;
	private String str_price;
	/** The stock last looked up for it, e.g. "12件". */
	private String str_invcount;

	public MaterialArchiveVO() {
	}

	/** A material made from a picked record, keeping its id, name, refer and type. */
	public MaterialArchiveVO(ArchiveVO archive) {
		setId(archive.getId());
		setName(archive.getName());
		setReferto(archive.getReferto());
		setType(archive.getType());
	}

	public String getStr_num() {
		return str_num;
	}

	public void setStr_num(String str_num) {
		this.str_num = str_num;
	}

	public String getStr_price() {
		return str_price;
	}

	public void setStr_price(String str_price) {
		this.str_price = str_price;
	}

	public String getStr_invcount() {
		return str_invcount;
	}

	public void setStr_invcount(String str_invcount) {
		this.str_invcount = str_invcount;
	}
}
