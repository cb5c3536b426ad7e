package app.data;

/**
 * One row of quick_dial_phone: a slot id, its priority (1-based order) and the contact in it. An
 * empty slot has a blank contractId.
 */
public class QuickDialContact {

	public long id;
	public long priority;
	public String contractId;
	public String contractName;
	public String contractNumber;
	public byte[] contractPhoto;

	public QuickDialContact() {
	}

	public QuickDialContact(long id, long priority, String contractId, String contractName,
			String contractNumber, byte[] contractPhoto) {
		this.id = id;
		this.priority = priority;
		this.contractId = contractId;
		this.contractName = contractName;
		this.contractNumber = contractNumber;
		this.contractPhoto = contractPhoto;
	}

	public String getName() {
		return contractName;
	}

	public String getNumber() {
		return contractNumber;
	}
}
