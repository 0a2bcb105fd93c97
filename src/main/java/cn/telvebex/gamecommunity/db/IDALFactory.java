/*
 * Lists the per-table data-access getters. The return types are the inner classes of
 * DataAccessFactory, so any implementation must hand out instances of those classes.
 */
package cn.telvebex.gamecommunity.db;

public interface IDALFactory {

	DataAccessFactory.AchievementDal getAchievementDal();

	DataAccessFactory.CategoryDal getCategoryDal();

	DataAccessFactory.GameDal getGameDal();

	DataAccessFactory.ListStatusDal getListStatusDal();

	DataAccessFactory.ModuleDal getModuleDal();

	DataAccessFactory.MovementDal getMovementDal();

	DataAccessFactory.PendingDataDal getPendingDataDal();

	DataAccessFactory.ScoreDal getScoreDal();

	DataAccessFactory.UserAchievementDal getUserAchievementDal();

	DataAccessFactory.UserDal getUserDal();

	DataAccessFactory.UserGameDal getUserGameDal();

}
