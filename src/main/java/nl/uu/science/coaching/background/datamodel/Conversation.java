package nl.uu.science.coaching.background.datamodel;

import java.util.ArrayList;
import java.util.List;

/**
 * A background conversation: its descriptive fields, the constraint that triggers it, its
 * notification and its interaction recipes.
 */
public class Conversation {

	private String name = ""; // file name of the imported XML, without extension
	private String title = "";
	private String category = "";
	private String scope = "";
	private String rootRecipe = ""; // name of the recipe ending in #root
	private String constraint = "";
	private Notification notification = new Notification();
	private List<InteractionRecipe> recipes = new ArrayList<InteractionRecipe>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getRootRecipe() {
		return rootRecipe;
	}

	public void setRootRecipe(String rootRecipe) {
		this.rootRecipe = rootRecipe;
	}

	public String getConstraint() {
		return constraint;
	}

	public void setConstraint(String constraint) {
		this.constraint = constraint;
	}

	public Notification getNotification() {
		return notification;
	}

	public void setNotification(Notification notification) {
		this.notification = notification;
	}

	/**
	 * Recipes are kept in the order they are added.
	 */
	public void addRecipe(InteractionRecipe recipe) {
		recipes.add(recipe);
	}

	public Iterable<InteractionRecipe> getRecipes() {
		return recipes;
	}
}
