/*
 * Stand-in for the host IDE's model manager: one manager holding one model.
 */
package com.pritalia.eclipse.core;

public class PritaliaModelManager
{
	private static final PritaliaModelManager INSTANCE = new PritaliaModelManager();
	private final PritaliaModel model = new PritaliaModel();

	public static PritaliaModelManager getPritaliaModelManager()
	{
		return INSTANCE;
	}

	public PritaliaModel getPritaliaModel()
	{
		return model;
	}
}
