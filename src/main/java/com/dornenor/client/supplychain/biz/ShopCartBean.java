/*
 * Models a shopping cart as two parallel arrays, itemIds and nums, that share indices. The arrays
 * round-trip through a compact string: info() writes "id:num" pairs joined by "☼", and parse()
 * reads that text back and also builds a matching item list. add and remove replace both arrays
 * together so they keep the same length. init refills the arrays from itemList, and the totals and
 * promotion fields are only stored.
 */
package com.dornenor.client.supplychain.biz;

import com.dornenor.client.supplychain.util.CollectionUtil;
import com.dornenor.client.supplychain.util.StringUtil;

import java.util.Arrays;
import java.util.List;

/**
 * 购物车对象
 * 
 */
public class ShopCartBean {

	/**
	 * Parallel to nums: itemIds[i] is the item whose count is nums[i].
	 */
	private long[] itemIds;

	private Promotion closePromotion;

	private double totleMarketPrice;

	private int[] nums;

	private int totalNum;

	private List<FruitItemBean> itemList;

	private double totalPrice;

	private Promotion promotion;

	/**
	 * 初始化itemId和nums数据
	 */
	public void init() {
		// An empty or null itemList leaves any existing arrays untouched instead of clearing them.
		if (!CollectionUtil.isEmpty(itemList)) {
			int size = itemList.size();

			itemIds = new long[size];
			nums = new int[size];

			for (int i = 0; i < size; i++) {
				FruitItemBean item = itemList.get(i);
				itemIds[i] = item.getProductId();
				nums[i] = item.getCarCount();
			}
		}
	}

	/**
	 * 获取总数
	 * 
	 * @return
	 */
	public int getAllNums() {
		int num = 0;
		// Sums the counts, for example nums [2,3] gives 5; a null or empty array gives 0.
		if (nums == null || nums.length == 0) {
			return num;
		}
		for (int cartNum:nums){
			num += cartNum;
		}
		return num;
	}

	/**
	 * 购物车内部信息
	 * 
	 * @return
	 */
	public String info() {
		String info = "";
		if (itemIds == null) {
			info = "";
		} else {
			for (int i = 0; i < itemIds.length; i++) {
				// Removes zero-count entries before writing the string, so parse() never sees a
				// pair with a count below 1.
				if (nums[i] == 0) {
					remove(itemIds[i]);
					// Once the last entry is removed, remove() sets both arrays to null, so return
					// here before reading their length.
					if (itemIds == null) {
						return "";
					}
					// 移除后后续元素前移，重新检查当前位置
					i--;
				}
			}
			int lenght = itemIds.length;
			StringBuilder build = new StringBuilder();
			// For example, ids [12,7] and counts [3,1] give "12:3☼7:1".
			for (int i = 0; i < lenght; i++) {
				if (i > 0) {
					build.append("☼");
				}
				build.append(itemIds[i]);
				build.append(":");
				build.append(nums[i]);
			}
			info = build.toString();
		}
		return info;
	}

	/**
	 * 解析购物车信息
	 * 
	 * @param info
	 * @return
	 */
	public static ShopCartBean parse(String info) {
		try {
			if (StringUtil.isBlank(info)) {
				return null;
			} else {
				ShopCartBean shopLocalBean = new ShopCartBean();
				// Each "☼"-separated piece must be exactly one "id:count" pair, with both numbers
				// at least 1. Otherwise the whole parse returns null instead of skipping the bad
				// piece.
				String[] datas = info.split("☼");
				long[] itemIds = new long[datas.length];
				int[] nums = new int[datas.length];
				int size = datas.length;
				for (int i = 0; i < size; i++) {
					String[] data = datas[i].split(":");
					if (data.length != 2)
						return null;
					long itemId = Long.valueOf(data[0]).longValue();
					int num = Integer.parseInt(data[1]);
					if (itemId < 1 || num < 1) {
						return null;
					} else {
						itemIds[i] = itemId;
						nums[i] = num;
					}
				}
				shopLocalBean.setItemIds(itemIds);
				shopLocalBean.setNums(nums);
				// The list holds only product ids and counts taken from the string; no other item
				// fields are filled.
				List<FruitItemBean> itemList = null;
				int length = itemIds.length;
				if (length > 0) {
					itemList = CollectionUtil.newArrayList();
				}
				for (int i = 0; i < length; i++) {
					FruitItemBean item = new FruitItemBean();
					item.setProductId((int) itemIds[i]);
					item.setCarCount(nums[i]);
					itemList.add(item);
				}
				shopLocalBean.setItemList(itemList);
				return shopLocalBean;
			}
		} catch (Exception e) {
			// 数据格式不正确时返回null
		}
		// Reached only when parsing throws, for example on a non-numeric id or count.
		return null;
	}

	/**
	 * 所有的ItemId
	 * 
	 * @return
	 */
	public String itemIdsStr() {
		if (itemIds == null || itemIds.length == 0) {
			return "";
		}
		StringBuilder build = new StringBuilder();
		int size = itemIds.length;
		for (int i = 0; i < size; i++) {
			if (i > 0)
				build.append(",");
			build.append(itemIds[i]);
		}
		return build.toString();
	}

	/**
	 * 所有的ItemId对应的购买数量
	 * 
	 * @return
	 */
	public String numsStr() {
		if (nums == null || nums.length == 0) {
			return "";
		}
		StringBuilder build = new StringBuilder();
		int size = nums.length;
		for (int i = 0; i < size; i++) {
			if (i > 0) {
				build.append(",");
			}
			build.append(nums[i]);
		}
		return build.toString();
	}

	/**
	 * 添加一件商品
	 * 
	 * @param itemId
	 * @param num
	 */
	public void add(long itemId, int num) {
		if (itemIds == null || itemIds.length == 0) {
			itemIds = new long[1];
			nums = new int[1];
			itemIds[0] = itemId;
			nums[0] = num;
		} else {
			int size = itemIds.length;
			for (int i = 0; i < size; i++) {
				// An id that is already present gets its count replaced, not increased.
				if (itemId == itemIds[i]) {
					nums[i] = num;
					return;
				}
					
			}
			// A new id goes at index 0, ahead of the existing ones: ids [5,7] plus 9 become
			// [9,5,7].
			long[] itemIdsNew = new long[itemIds.length + 1];
			int[] numsNew = new int[nums.length + 1];
			itemIdsNew[0] = itemId;
			numsNew[0] = num;
			int length = itemIds.length;
			for (int i = 0; i < length; i++) {
				itemIdsNew[i + 1] = itemIds[i];
				numsNew[i + 1] = nums[i];
			}
			itemIds = itemIdsNew;
			nums = numsNew;
		}
	}

	/**
	 * 移除一件商品
	 * 
	 * @param itemId
	 */
	public void remove(long itemId) {
		// Builds arrays one entry shorter. Entries before the match keep their index and later
		// entries move down by one, so ids [5,7,9] without 7 become [5,9].
		if (itemIds.length > 1) {
			long[] itemIdsNew = new long[itemIds.length - 1];
			int[] numsNew = new int[nums.length - 1];
			int removedAt = -1;
			int length = itemIds.length;
			for (int i = 0; i < length; i++) {
				if (itemIds[i] == itemId) {
					removedAt = i;
				} else {
					itemIdsNew[removedAt >= 0 ? i - 1 : i] = itemIds[i];
					numsNew[removedAt >= 0 ? i - 1 : i] = nums[i];
				}
			}
			itemIds = itemIdsNew;
			nums = numsNew;
		} else {
			// With a single entry, a match sets both arrays to null rather than to empty arrays;
			// callers such as info() check for null.
			if (itemIds[0] == itemId) {
				itemIds = null;
				nums = null;
			}
		}

	}

	public Promotion getClosePromotion() {
		return closePromotion;
	}

	public void setClosePromotion(Promotion closePromotion) {
		this.closePromotion = closePromotion;
	}

	public double getTotleMarketPrice() {
		return totleMarketPrice;
	}

	public void setTotleMarketPrice(double totleMarketPrice) {
		this.totleMarketPrice = totleMarketPrice;
	}

	public long[] getItemIds() {
		return itemIds;
	}

	public void setItemIds(long[] itemIds) {
		this.itemIds = itemIds;
	}

	public int[] getNums() {
		return nums;
	}

	public void setNums(int[] nums) {
		this.nums = nums;
	}

	/**
	 * Stored only; add, remove and init do not update totalNum or totalPrice.
	 */
	public int getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

	public List<FruitItemBean> getItemList() {
		return itemList;
	}

	public void setItemList(List<FruitItemBean> itemList) {
		this.itemList = itemList;
	}

	public double getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}


	public Promotion getPromotion() {
		return promotion;
	}

	public void setPromotion(Promotion promotion) {
		this.promotion = promotion;
	}

	@Override
	public String toString() {
		return "ShopCartBean{" + "itemIds=" + Arrays.toString(itemIds)
				+ ", nums=" + Arrays.toString(nums) + ", totalNum=" + totalNum
				+ ", totalPrice=" + totalPrice + ", itemList=" + itemList + '}';
	}
}
